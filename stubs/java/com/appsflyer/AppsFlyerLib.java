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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final String PREFS = "appsflyer_lib";
    private static final String KEY_UID = "uid";
    private static final String KEY_INSTALL_TIME = "install_time";
    private static final String KEY_LAUNCHED = "launched";

    /** Error code given to onError when an event is logged before start or without a dev key. */
    private static final int ERROR_NOT_STARTED = 41;

    private static AppsFlyerLib instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;
    private Context appContext;
    private String outOfStoreChannel;
    private boolean started;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener,
                                          Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        if (context != null) {
            this.appContext = context.getApplicationContext();
        }
        return this;
    }

    public void start(Context context) {
        final AppsFlyerConversionListener listener;
        final Map<String, Object> conversionData;
        synchronized (this) {
            if (context != null) {
                appContext = context.getApplicationContext();
            }
            started = true;
            listener = conversionListener;
            conversionData = organicConversionData(appContext);
        }
        Log.i(TAG, "start: devKey=" + devKey + ", channel=" + outOfStoreChannel);
        if (listener != null) {
            mainHandler.post(() -> listener.onConversionDataSuccess(conversionData));
        }
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        synchronized (AppsFlyerLib.class) {
            String uid = prefs.getString(KEY_UID, null);
            if (uid == null) {
                uid = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_UID, uid).commit();
            }
            return uid;
        }
    }

    public synchronized void setOutOfStore(String channel) {
        this.outOfStoreChannel = channel;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         final AppsFlyerRequestListener listener) {
        final boolean canSend;
        synchronized (this) {
            canSend = started && devKey != null && !devKey.isEmpty();
        }
        Log.i(TAG, "logEvent: " + eventName + " " + eventValues + (canSend ? "" : " (not sent)"));
        if (listener == null) {
            return;
        }
        if (canSend) {
            mainHandler.post(listener::onSuccess);
        } else {
            mainHandler.post(() -> listener.onError(ERROR_NOT_STARTED,
                    "Event not sent: the SDK is not started with a dev key"));
        }
    }

    public synchronized void registerValidatorListener(Context context,
                                                       AppsFlyerInAppPurchaseValidatorListener listener) {
        this.validatorListener = listener;
    }

    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature,
                                            String purchaseData, String price, String currency,
                                            Map<String, String> additionalParameters) {
        final AppsFlyerInAppPurchaseValidatorListener listener;
        synchronized (this) {
            listener = validatorListener;
        }
        String error = null;
        try {
            new JSONObject(purchaseData);
        } catch (JSONException | NullPointerException e) {
            error = "Invalid purchase data: " + e.getMessage();
        }
        Log.i(TAG, "validateAndLogInAppPurchase: " + price + " " + currency
                + (error == null ? "" : " (" + error + ")"));
        if (listener == null) {
            return;
        }
        if (error == null) {
            mainHandler.post(listener::onValidateInApp);
        } else {
            final String message = error;
            mainHandler.post(() -> listener.onValidateInAppFailure(message));
        }
    }

    /** The conversion data an organic install reports; is_first_launch is true only once. */
    private static Map<String, Object> organicConversionData(Context context) {
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("af_message", "organic install");
        if (context == null) {
            data.put("is_first_launch", true);
            return data;
        }
        SharedPreferences prefs = prefs(context);
        synchronized (AppsFlyerLib.class) {
            boolean firstLaunch = !prefs.getBoolean(KEY_LAUNCHED, false);
            String installTime = prefs.getString(KEY_INSTALL_TIME, null);
            if (firstLaunch || installTime == null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                installTime = installTime != null ? installTime : format.format(new Date());
                prefs.edit().putBoolean(KEY_LAUNCHED, true).putString(KEY_INSTALL_TIME, installTime).commit();
            }
            data.put("is_first_launch", firstLaunch);
            data.put("install_time", installTime);
        }
        return data;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
