/*
 * Fetches the advertising id once on a background thread and stores it in a static field that
 * getAdvertisingId reads without blocking. Reads made before the thread finishes return "". Each
 * further call to initialize starts another lookup, which overwrites the field when it ends.
 */
package com.selmelia.mengine.lib;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Looks the advertising id up once, off the main thread. The id stays "" until the lookup ends,
 * when ad tracking is limited, or when the lookup fails.
 */
public class MAdvertisingHelper {

    private static final String TAG = "MAdvertisingHelper";

    /**
     * It is volatile, so a value written by the lookup thread is visible to readers on any thread
     * without locking.
     */
    private static volatile String advertisingId = "";

    public static void initialize(Context context) {
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                if (info == null || info.isLimitAdTrackingEnabled() || info.getId() == null) {
                    advertisingId = "";
                } else {
                    advertisingId = info.getId();
                }
            } catch (Exception e) {
                // A failed lookup leaves the field unchanged, so it keeps "" unless an earlier
                // lookup had stored an id.
                Log.d(TAG, "advertising id lookup failed: " + e);
            }
        }, TAG).start();
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }
}
