// Stand-in for the AppsFlyer SDK's entry point: keeps the dev key, listeners and out-of-store
// channel it is given; start reports an organic install; the UID is a per-install id in the app's
// preferences; events are sent once started with a dev key; purchases validate when their data
// is JSON. Callbacks come later on the main thread.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";

    /** Error code given to onError when an event is logged before start or without a dev key. */
    private static final int ERROR_NOT_STARTED = 41;

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;
    private String outOfStoreChannel;
    // The application that started the SDK (a new Application, as in each test, starts unstarted).
    private Context startedFor;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        return this;
    }

    public void start(Context context) {
        startedFor = context.getApplicationContext();
        Log.i(TAG, "start: devKey=" + devKey + ", channel=" + outOfStoreChannel);
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener != null) {
            // This stub always reports an organic install, whereas the AppsFlyer SDK gets
            // conversion data from its servers and may report a non-organic one.
            Map<String, Object> organic = Collections.<String, Object>singletonMap("af_status", "Organic");
            mainHandler.post(() -> listener.onConversionDataSuccess(organic));
        }
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer_lib", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    public void setOutOfStore(String channel) {
        this.outOfStoreChannel = channel;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         final AppsFlyerRequestListener listener) {
        boolean canSend = startedFor == context.getApplicationContext() && devKey != null && !devKey.isEmpty();
        Log.i(TAG, "logEvent: " + eventName + " " + eventValues + (canSend ? "" : " (not sent)"));
        if (canSend) {
            // Nothing is sent; success only means start ran for this application with a non-empty
            // dev key.
            mainHandler.post(listener::onSuccess);
        } else {
            mainHandler.post(() -> listener.onError(ERROR_NOT_STARTED,
                    "Event not sent: the SDK is not started with a dev key"));
        }
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        this.validatorListener = listener;
    }

    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature,
                                            String purchaseData, String price, String currency,
                                            Map<String, String> additionalParameters) {
        Log.i(TAG, "validateAndLogInAppPurchase: " + price + " " + currency);
        final AppsFlyerInAppPurchaseValidatorListener listener = validatorListener;
        if (listener == null) {
            return;
        }
        try {
            // This stub only checks that the data parses as JSON and ignores the key, signature
            // and price, whereas AppsFlyer validates the purchase through its servers.
            new JSONObject(purchaseData);
            mainHandler.post(listener::onValidateInApp);
        } catch (JSONException | NullPointerException e) {
            mainHandler.post(() -> listener.onValidateInAppFailure("Invalid purchase data: " + e.getMessage()));
        }
    }
}
