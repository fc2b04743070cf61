/*
 * Passes each non-null install broadcast to a new ReferrerReceiver, then logs the referrer extra
 * when present.
 */
package com.selmelia.royaljourney2.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selmelia.mpromo.lib.MPromo;

public class InstallReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            ReferrerReceiver referrer = new ReferrerReceiver();
            referrer.onReceive(context, intent);
            // getInstance creates MPromo if needed, which runs nativeMPromoInit; the config stays
            // null until MPromo.initialize has run.
            if (MPromo.getInstance().getConfig() != null) {
                Log.d(TAG, "adjust");
            }
            if (intent.getStringExtra("referrer") != null)
                Log.d(TAG, intent.getStringExtra("referrer"));
        }
    }
}
