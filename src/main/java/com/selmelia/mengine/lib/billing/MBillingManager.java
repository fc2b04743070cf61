/*
 * Connects the engine's native code to Google Play Billing. The constructor builds the
 * BillingClient and, once setup succeeds, checks the purchases the user already owns.
 * querySkuDetails fills the product and subscription detail maps, and those maps decide whether a
 * purchase update is handled as a consumable or a subscription. Purchases in progress are kept in
 * mPurchasesCache, keyed by SKU, so no SKU is handled twice at once. Each purchase is checked
 * through the verification or subscription helper and recorded in MLocalCache. Results go to
 * native code on the GL thread and to an optional MBillingListener.
 */
package com.selmelia.mengine.lib.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.gson.Gson;
import com.selmelia.mengine.lib.MEngineHelper;
import com.selmelia.mengine.lib.billing.network.MSubscriptionBody;
import com.selmelia.mengine.lib.billing.network.MSubscriptionData;
import com.selmelia.mengine.lib.billing.network.MSubscriptionHelper;
import com.selmelia.mengine.lib.billing.network.MVerificationHelper;
import com.selmelia.mengine.lib.billing.network.MVerifyBody;
import com.selmelia.mengine.lib.billing.network.Price;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MBillingManager implements PurchasesUpdatedListener
{
    private static final String TAG = "MBillingManager";

    private BillingClient mBillingClient;
    private Activity mMainActivity;
    /**
     * In-app product details keyed by SKU, filled by querySkuDetails; membership here routes a
     * purchase update to the consumable path and supplies the local price sent for verification.
     */
    private Map<String, SkuDetails> mProductDetailsMap = new HashMap<>();
    /**
     * Subscription details keyed by SKU, filled by querySkuDetails; membership routes a purchase
     * update to the subscription path.
     */
    private Map<String, SkuDetails> mSubscriptionDetailsMap = new HashMap<>();
    /**
     * Purchases currently being handled, keyed by SKU. While a SKU is present, further updates or
     * queries for it are ignored. Entries are removed on verification failure, after a consume
     * callback, or after a subscription post completes.
     */
    private Map<String, Purchase> mPurchasesCache = new HashMap<>();
    private MLocalCache mLocalCache;
    /**
     * SKU of the most recent initiatePurchaseFlow call, used to label cancel and failure results.
     * It stays an empty string until the first purchase flow starts.
     */
    private String mCurrentPurchaseSkuId = "";
    private MBillingListener mBillingListener = null;
    /**
     * Set by the connection listener and read by executeServiceRequest to decide whether a
     * reconnect is needed first.
     */
    private boolean mIsServiceConnected;

    private Gson gsonConverter = null;

    public MBillingManager(Activity inMainActivity)
    {
        mMainActivity = inMainActivity;
        gsonConverter = new Gson();
        // The manager is its own PurchasesUpdatedListener, so every purchase flow result arrives
        // in onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mMainActivity).enablePendingPurchases().setListener(this).build();
        //look up user owned products
        startServiceConnection(this::queryPurchases);
        mLocalCache = new MLocalCache(inMainActivity);
        mLocalCache.open();

        // Hands this instance to native code on the GL thread, where the native side is
        // initialised.
        MEngineHelper.runOnGLThread(() -> nativeMBillingManagerInitialize(this));
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Nothing to do
    }

    public void setBillingListener(MBillingListener listener)
    {
        mBillingListener = listener;
    }

    public void setTestMode(boolean isTestMode)
    {
        // Nothing to do
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
    {
        switch (result.getResponseCode())
        {
            case BillingClient.BillingResponseCode.OK:
            {
                if (purchases != null)
                {
                    handlePurchases(purchases);
                }
                break;
            }
            case BillingClient.BillingResponseCode.USER_CANCELED:
            {
                // Cancel and error results are labelled with mCurrentPurchaseSkuId, so they are
                // tied to the last purchase flow that was launched.
                sendPurchaseResult(MBillingResult.USER_CANCELED, mCurrentPurchaseSkuId);
                break;
            }
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            {
                // Re-queries owned purchases so an owned item that was never consumed gets
                // processed, while this attempt is still reported to native code as failed.
                queryPurchases();
                sendPurchaseResult(MBillingResult.FAILED, mCurrentPurchaseSkuId);
                break;
            }
            default:
            {
                sendPurchaseResult(MBillingResult.FAILED, mCurrentPurchaseSkuId);
                Log.d(TAG, "onPurchasesUpdated got unknown result: " + result.getDebugMessage());
            }
        }
    }

    public void handleOnResume()
    {
        // Reconciles owned purchases each time the activity resumes; SKUs already in
        // mPurchasesCache are skipped, so a purchase in progress is not verified twice.
        queryPurchases();
    }

    private void handlePurchases(List<Purchase> purchases)
    {
        for (Purchase purchase : purchases)
        {
            // SKUs found in neither map are ignored, so querySkuDetails must have returned a SKU
            // before its purchase update can be processed. A SKU present in both maps takes the
            // consumable path.
            if (mProductDetailsMap.containsKey(purchase.getSku()))
            {
                handleConsumablePurchase(purchase);
            }
            else if (mSubscriptionDetailsMap.containsKey(purchase.getSku()))
            {
                handleSubscriptionPurchase(purchase);
            }
        }
    }

    private void handleConsumablePurchase(final Purchase purchase)
    {
        // A SKU that is already in progress returns here without any result being sent to native
        // code.
        if (!mPurchasesCache.containsKey(purchase.getSku()))
        {
            // verifying
            mPurchasesCache.put(purchase.getSku(), purchase);
            MVerifyBody verifyBody = new MVerifyBody(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature());
            SkuDetails details = mProductDetailsMap.get(purchase.getSku());
            if (details != null)
            {
                // Micros are converted to currency units, for example 1990000 micros becomes 1.99.
                verifyBody.localPrice = new Price(details.getPriceAmountMicros() / 1000000.0, details.getPriceCurrencyCode());
            }

            MVerificationHelper.verify(verifyBody, status -> {
                switch (status)
                {
                    // Status 0 is the only value handled as success. Every other status removes
                    // the cache entry, so a later queryPurchases can try this purchase again.
                    case 0:
                    {
                        // read receipt from db
                        MLocalCache.ReceiptRecord receipt = mLocalCache.getReceipt(purchase.getOrderId());

                        // A DELIVERED or CONSUMED receipt means the item was already granted but
                        // the consume step did not finish. The code consumes again without
                        // reporting success, so the item is not granted a second time.
                        if (receipt != null && (receipt.status == MLocalCache.PurchaseStatus.DELIVERED || receipt.status == MLocalCache.PurchaseStatus.CONSUMED))
                        {
                            // purchase was finished
                            consumePurchase(purchase.getSku());
                        }
                        else
                        {
                            // this is first attempt to purchase, need to save it in db
                            mLocalCache.createReceipt(purchase.getOrderId(), MLocalCache.PurchaseStatus.PAID);
                            // On a first success, the receipt is stored as PAID and the SKU stays
                            // in mPurchasesCache. The caller is expected to grant the item and
                            // then call consumePurchase.
                            sendPurchaseResult(MBillingResult.SUCCESS, purchase.getSku());

                            if (mBillingListener != null)
                            {
                                mBillingListener.onPurchaseFinish(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
                            }
                        }

                        break;
                    }
                    case 1:
                    {
                        mPurchasesCache.remove(purchase.getSku());
                        sendPurchaseResult(MBillingResult.FAILED, purchase.getSku());
                        break;
                    }
                    case 2:
                    default:
                    {
                        mPurchasesCache.remove(purchase.getSku());
                        sendPurchaseResult(MBillingResult.FAILED, purchase.getSku());
                        break;
                    }
                }
            });
        }
    }

    private void handleSubscriptionPurchase(final Purchase purchase)
    {
        if (!mPurchasesCache.containsKey(purchase.getSku()))
        {
            String packageName = mMainActivity.getPackageName();

            mPurchasesCache.put(purchase.getSku(), purchase);
            // The package name, SKU and purchase token are posted to the subscription service. The
            // cache entry is removed at the end of the callback on every outcome, so each later
            // queryPurchases posts active subscriptions again.
            MSubscriptionHelper.postSubscription(new MSubscriptionBody(packageName, purchase.getSku(), purchase.getPurchaseToken()), (status, data) -> {
                if (status)
                {
                    sendPurchaseResult(MBillingResult.SUCCESS, purchase.getSku());

                    if (mBillingListener != null)
                    {
                        mBillingListener.onPurchaseFinish(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
                    }
                }
                else
                {
                    sendPurchaseResult(MBillingResult.FAILED, purchase.getSku());
                }

                // The subscription list returned by the post is forwarded to native code on both
                // success and failure, after the purchase result.
                sendSubscriptionRequestResult(status, data);
                mPurchasesCache.remove(purchase.getSku());
            });
        }
    }

    private void handleProductDetails(SkuDetails details)
    {
        final JSONObject productData = new JSONObject();
        // Micros are converted to units, the same as the verification price.
        double price = details.getPriceAmountMicros() / 1000000.0;

        try
        {
            productData.put("title", details.getTitle());
            productData.put("id", details.getSku());
            productData.put("price", price);
            productData.put("priceLocale", details.getPrice());
            productData.put("description", details.getDescription());
            productData.put("currencyCode", details.getPriceCurrencyCode());
        }
        catch (JSONException e)
        {

        }

        // Sends one JSON object per SKU to native code, so a querySkuDetails call produces one
        // native call for each returned product or subscription.
        MEngineHelper.runOnGLThread(() -> nativeSetProductDetailsData(productData.toString()));

        if (mBillingListener != null)
        {
            mBillingListener.onSkuDetailsResponse(details.getSku(), details.getPriceCurrencyCode(), price);
        }
    }

    private void queryPurchases()
    {
        // In-app purchases from this query go straight to the consumable handler without checking
        // the detail maps. At startup the maps are still empty, so no local price is attached to
        // the verification request.
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && result.getPurchasesList() != null)
        {
            for (Purchase purchase : result.getPurchasesList())
            {
                handleConsumablePurchase(purchase);
            }
        }

        // Subscriptions returned by the query go to the subscription handler, which posts them to
        // the subscription service.
        result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && result.getPurchasesList() != null)
        {
            for (Purchase purchase : result.getPurchasesList())
            {
                handleSubscriptionPurchase(purchase);
            }
        }
    }

    /**
     * Runs on the main thread and looks up the SKU first among products, then among subscriptions.
     * Details for skuId must already have been loaded by querySkuDetails.
     */
    public void initiatePurchaseFlow(final String skuId)
    {
        final MBillingManager self = this;
        MEngineHelper.runOnMainThread(() -> {
            self.mCurrentPurchaseSkuId = skuId;
            SkuDetails details = mProductDetailsMap.get(skuId);
            if (details == null)
            {
                details = mSubscriptionDetailsMap.get(skuId);
            }
            BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
            mBillingClient.launchBillingFlow(mMainActivity, params);
        });
    }

    /**
     * Call this after the item has been granted. It only acts while the purchase is still in
     * mPurchasesCache; an unknown SKU does nothing.
     */
    public void consumePurchase(final String skuId)
    {
        MEngineHelper.runOnMainThread(() -> {
            Purchase purchase = mPurchasesCache.get(skuId);
            if (purchase != null)
            {
                // DELIVERED is stored before asking Play to consume. If the consume never
                // completes, the next reconciliation sees DELIVERED and consumes without granting
                // the item again.
                mLocalCache.updatePurchaseStatus(purchase.getOrderId(), MLocalCache.PurchaseStatus.DELIVERED);

                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                mBillingClient.consumeAsync(consumeParams, (result, outToken) -> {
                    // On a successful consume, the listener is notified and the consumption is
                    // reported to the verification service. CONSUMED is recorded only when that
                    // service returns status 0.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        if (mBillingListener != null)
                        {
                            mBillingListener.onConsumeFinish(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
                        }

                        MVerifyBody verifyBody = new MVerifyBody(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature());
                        SkuDetails details = mProductDetailsMap.get(purchase.getSku());
                        if (details != null)
                        {
                            verifyBody.localPrice = new Price(details.getPriceAmountMicros() / 1000000.0, details.getPriceCurrencyCode());
                        }


                        MVerificationHelper.consume(verifyBody, status -> {
                            if (status == 0)
                            {
                                mLocalCache.updatePurchaseStatus(purchase.getOrderId(), MLocalCache.PurchaseStatus.CONSUMED);
                            }
                        });
                    }

                    // The entry is removed on every consume result. If the consume failed, Play
                    // still reports the purchase as owned, so the next queryPurchases handles it
                    // again through the DELIVERED receipt.
                    mPurchasesCache.remove(skuId);
                });
            }
        });
    }

    public void getSubscriptions()
    {
        // Fetches the subscription list from the server; native code receives the list as JSON, or
        // a failure call.
        MSubscriptionHelper.getSubscription((status, data) -> sendSubscriptionRequestResult(status, data));
    }

    /**
     * The same SKU list is queried as in-app products and as subscriptions. Each result fills its
     * own map, and both feed handleProductDetails, so subscriptions also reach native code as
     * product entries.
     */
    public void querySkuDetails(final List<String> skuList)
    {
        MEngineHelper.runOnMainThread(() -> {
            SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
            skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), (result, skuDetailsList) -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    for (SkuDetails details : skuDetailsList)
                    {
                        mProductDetailsMap.put(details.getSku(), details);
                        handleProductDetails(details);
                    }
                }
            });

            // The builder is reused: its type is switched to SUBS before the second build, and the
            // first request was already built.
            skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), (result, skuDetailsList) -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    for (SkuDetails details : skuDetailsList)
                    {
                        mSubscriptionDetailsMap.put(details.getSku(), details);
                        handleProductDetails(details);
                    }
                }
            });
        });
    }

    private void startServiceConnection(final Runnable executeOnSuccess)
    {
        mBillingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    mIsServiceConnected = true;
                    // The follow-up runs only after a successful setup; on any other setup result
                    // it is dropped and no retry happens here.
                    if (executeOnSuccess != null)
                    {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                // A disconnect only clears the flag. Reconnection happens through
                // executeServiceRequest, which connects first and then runs the request after a
                // successful setup.
                mIsServiceConnected = false;
            }
        });
    }

    private void executeServiceRequest(Runnable runnable)
    {
        if (mIsServiceConnected)
        {
            runnable.run();
        }
        else
        {
            startServiceConnection(runnable);
        }
    }

    private void sendPurchaseResult(final MBillingResult status, final String skuId)
    {
        // Native code receives the MBillingResult value and the SKU on the GL thread.
        MEngineHelper.runOnGLThread(() -> nativeSetRequestPurchaseData(status.getValue(), skuId));
    }

    private void sendSubscriptionRequestResult(final boolean status, final List<MSubscriptionData> data)
    {
        MEngineHelper.runOnGLThread(() -> {
            // Success requires both a true status and a non-null list; Gson serialises the list to
            // a JSON array for native code.
            if (status && data != null)
            {
                nativeSubscriptionRequestSuccess(gsonConverter.toJson(data));
            }
            else
            {
                nativeSubscriptionRequestFailed();
            }
        });
    }

    private static native void nativeMBillingManagerInitialize(MBillingManager manager);
    private static native void nativeSetRequestPurchaseData(String result, String skuId);
    private static native void nativeSubscriptionRequestSuccess(String subscriptions);
    private static native void nativeSubscriptionRequestFailed();
    private static native void nativeSetProductDetailsData(String products);
}
