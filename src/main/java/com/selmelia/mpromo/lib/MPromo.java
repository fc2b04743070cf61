/*
 * Acts as a process-wide singleton linking native code to Android services: the private
 * constructor registers the instance through nativeMPromoInit, initialize stores the application
 * and config and creates the main-thread Handler and purchase helper, and onCreate keeps the
 * Activity. Deep links, Crashlytics calls and setProductCostUSD are posted to that Handler, so
 * initialize must run first; CrashlyticsLog alone skips posting while the Handler is null.
 * Purchase data passes through to MPromoPurchaseHelper.
 */
package com.selmelia.mpromo.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dralatec.traceback.DralatecTraceback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MPromo {

    private static final String TAG = "MPromo";

    private static MPromo instance;
    public Handler mainThreadHandler;
    private Activity mainActivity;
    private Application mainApplication;
    private MPromoConfig mpromoConfig;
    private MPromoPurchaseHelper purchaseHelper;

    /**
     * Lazily creates the one instance; synchronized so two threads making the first call cannot
     * each build an instance and each call nativeMPromoInit.
     */
    public static synchronized MPromo getInstance() {
        if (instance == null) {
            instance = new MPromo();
        }
        return instance;
    }

    /**
     * Reached only through getInstance, so nativeMPromoInit gets the single instance; even a
     * caller that only reads getConfig triggers this native call.
     */
    private MPromo() {
        nativeMPromoInit(this);
    }

    public MPromoConfig getConfig() {
        return mpromoConfig;
    }

    /**
     * Calling it again replaces the Handler and creates a new purchase helper, dropping any
     * product details registered before.
     */
    public void initialize(Application application, MPromoConfig config) {
        mainApplication = application;
        mpromoConfig = config;
        mainThreadHandler = new Handler(Looper.getMainLooper());
        purchaseHelper = new MPromoPurchaseHelper(mpromoConfig, mainApplication);
    }

    /**
     * Stores the Activity whose preferences getSharedPreferencesRewardList reads, so it must run
     * before that method.
     */
    public void onCreate(Activity activity) {
        mainActivity = activity;
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {
        nativeMPromoDestroy();
    }

    public void Stop() {
    }

    public boolean onBackPressed() {
        return false;
    }

    public static void DEBUG_LOG(String message) {
    }

    private native static void nativeMPromoInit(MPromo instance);

    private native static void nativeMPromoDestroy();

    /**
     * Reads "rewardList" as a two-level JSON object: outer keys group entries, and each inner
     * value holds mRewardId, mCount and mType. For example
     * {"a":{"x":{"mRewardId":"r1","mCount":2,"mType":1}}} yields one Reward of count 2, type 1.
     * Returns null if the key is missing, the text contains "empty" anywhere, or any entry fails
     * to parse, so a partial list is never returned.
     */
    private List<Reward> getSharedPreferencesRewardList() {
        SharedPreferences preferences = mainActivity.getSharedPreferences("MEnginePreferences", Context.MODE_PRIVATE);
        String rewards = preferences.getString("rewardList", "empty");
        if (rewards.contains("empty")) {
            Log.d(TAG, "rewardList is empty!");
            return null;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject(rewards);
            List<Reward> rewardsList = new ArrayList<Reward>();
            for (int i = 0; i < obj.length(); i++) {
                JSONObject rewardType = obj.getJSONObject(obj.names().getString(i));
                for (int j = 0; j < rewardType.length(); j++) {
                    Reward reward = new Reward();
                    JSONObject rewardObj = rewardType.getJSONObject(rewardType.names().getString(j));
                    reward.mRewardId = rewardObj.getString("mRewardId");
                    reward.mCount = rewardObj.getInt("mCount");
                    reward.mType = rewardObj.getInt("mType");
                    rewardsList.add(reward);
                }
            }
            return rewardsList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public class Reward {
        public int mCount;
        public int mType;
        public String mRewardId;
    }

    /**
     * Parsing and dispatch run on the main thread; the listener is optional and its boolean result
     * is ignored.
     */
    public void OnGameOpenURL(final String url) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(url);
                if (mpromoConfig.getDeeplinkResponseListener() != null)
                    mpromoConfig.getDeeplinkResponseListener().launchReceivedDeeplink(uri);
            }
        });
    }

    public void trackInAppGooglePlayPurchaseEvent(String productTitle, String productPrice, String quantity, String purchaseSuccess, String productId,
                                                  String currency, String currencyIso) {
    }

    public void CrashlyticsUserName(String userName) {
        mainThreadHandler.post(() -> FirebaseCrashlytics.getInstance().setUserId(userName));
    }

    public void CrashlyticsLog(String message) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(() -> FirebaseCrashlytics.getInstance().log(message));
        }
    }

    public void CrashlyticsSetKey(String key, String value) {
        mainThreadHandler.post(() -> FirebaseCrashlytics.getInstance().setCustomKey(key, value));
    }

    /**
     * Runs on the caller's thread, unlike the Crashlytics methods; Arrays.asList wraps the array
     * as a fixed-size view rather than copying it.
     */
    public void DralatecAddTags(String[] tags) {
        DralatecTraceback.getInstance().addTags(Arrays.asList(tags));
    }

    public void DralatecRemoveTags(String[] tags) {
        DralatecTraceback.getInstance().removeTags(Arrays.asList(tags));
    }

    /**
     * Writes straight into the helper's map on the calling thread; logPurchase later looks the
     * details up by productId, and a repeat id replaces the earlier entry.
     */
    public void setProductDetails(String productId, String currencyCode, double cost) {
        ProductDetails details = new ProductDetails();
        details.id = productId;
        details.currencyCode = currencyCode;
        details.cost = cost;
        purchaseHelper.setProductDetails(productId, details);
    }

    public void setProductCostUSD(String productId, double cost) {
        if (instance != null) {
            mainThreadHandler.post(() -> {
                instance.purchaseHelper.setProductCostUSD(productId, cost);
            });
        }
    }

    /**
     * The base64 public key is handed to the helper together with the purchase JSON and signature
     * for validation.
     */
    public void logPurchase(String productId, String jsonData, String signature) {
        final String base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjVGrA+i/iWNjKQxBNfUXAqahj/quaCIe+dWY+QGaqgUJS27u5+sROH6CvfRqaDNy2W6LUD32mMYnnK7ByTiShWeB5S9kg5lVHcbjX3hDJTEzkzSwrP9BLdRcCm3L0WxUN/wkZBK0XT7i6lZj9URyluXgfxh+iquqUu3krJcU9p3Si1jgJAHrummTjRToAMpYK8mJjyQh9Tasb1bl2s/w7hUxsU47ru83sAAqUfNth46+WCRDcA/+JOyo8t/+kfJyMlY9yamp55u0KpU0gpvFcSqQ3si24tT8xLhTNl2wqsox4ky/T6tbUQwL88Z4tK++HcpzNGbeMeS9EBJsGRZKhQIDAQAB";
        purchaseHelper.logPurchase(productId, jsonData, signature, base64PublicKey);
    }

    /**
     * Returns the device's most preferred ABI: the first entry of SUPPORTED_ABIS on API 21 and
     * later, the older CPU_ABI field below that.
     */
    public String getAbi() {
        if (Build.VERSION.SDK_INT >= 21) {
            return Build.SUPPORTED_ABIS[0];
        } else {
            return Build.CPU_ABI;
        }
    }
}
