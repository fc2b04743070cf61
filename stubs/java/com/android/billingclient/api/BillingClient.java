// Stand-in for Play Billing 3's BillingClient: connects to the store (TestStore) and answers details
// queries, purchase flows, purchase queries and consumes from what the store holds. Asynchronous
// answers come later on the main thread, as the real service's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class BillingClient
{
    public static final class SkuType
    {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType()
        {
        }
    }

    public static final class BillingResponseCode
    {
        /**
         * In this stub SERVICE_DISCONNECTED and DEVELOPER_ERROR are package-private, unlike the
         * library, where every response code is public.
         */
        static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode()
        {
        }
    }

    public static final class Builder
    {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context)
        {
            mContext = context;
        }

        public Builder enablePendingPurchases()
        {
            // Pending purchases never happen here: an approved purchase is paid at once.
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            mListener = listener;
            return this;
        }

        /**
         * This build() checks only the context and listener. The library's build() also throws
         * IllegalArgumentException when enablePendingPurchases() was not called.
         */
        public BillingClient build()
        {
            if (mContext == null || mListener == null)
            {
                throw new IllegalArgumentException("a context and a PurchasesUpdatedListener are required");
            }
            return new BillingClient(mContext, mListener);
        }
    }

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private volatile boolean mReady = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener)
    {
        mContext = context;
        mListener = listener;
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener listener)
    {
        // Setup here always reports OK on a later main-thread turn and binds no service, unlike
        // the library, which binds to the Play Store billing service and can report a failure.
        post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener)
    {
        final BillingResult result;
        final List<SkuDetails> found;
        if (!mReady)
        {
            result = disconnected();
            found = null;
        }
        else if (!SkuType.INAPP.equals(params.getSkuType()) && !SkuType.SUBS.equals(params.getSkuType()))
        {
            result = new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "unknown product type: " + params.getSkuType());
            found = null;
        }
        else
        {
            result = new BillingResult(BillingResponseCode.OK, "");
            found = TestStore.findProducts(params.getSkuType(), params.getSkusList());
        }
        post(() -> listener.onSkuDetailsResponse(result, found));
    }

    /**
     * Shows the purchase screen: the user buys when a test approved the sku, else cancels. The
     * answer goes to the PurchasesUpdatedListener later; the returned result says whether the screen
     * could be shown.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        // The activity argument is ignored here, while the library starts its purchase screen from
        // it.
        final SkuDetails details = params.getSkuDetails();
        final BillingResult answer;
        final List<Purchase> purchases;
        if (!mReady)
        {
            answer = disconnected();
            purchases = null;
        }
        else if (!TestStore.holds(details))
        {
            answer = new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "the store holds no such product");
            purchases = null;
        }
        else if (TestStore.isOwned(details.getSku()))
        {
            answer = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned: " + details.getSku());
            purchases = null;
        }
        else if (TestStore.takeApproval(details.getSku()))
        {
            answer = new BillingResult(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(TestStore.makePurchase(details.getType(), details.getSku(), mContext.getPackageName()));
        }
        else
        {
            answer = new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled");
            purchases = null;
        }
        post(() -> mListener.onPurchasesUpdated(answer, purchases));

        int code = answer.getResponseCode();
        boolean shown = code == BillingResponseCode.OK || code == BillingResponseCode.USER_CANCELED;
        return shown ? new BillingResult(BillingResponseCode.OK, "") : answer;
    }

    /** Answers at once, from the store: the owned purchases of the type not consumed yet. */
    public Purchase.PurchasesResult queryPurchases(String skuType)
    {
        if (!mReady)
        {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        if (!SkuType.INAPP.equals(skuType) && !SkuType.SUBS.equals(skuType))
        {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "unknown product type: " + skuType), null);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), TestStore.ownedPurchases(skuType));
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener)
    {
        final String token = params.getPurchaseToken();
        final BillingResult result;
        if (!mReady)
        {
            result = disconnected();
        }
        else if (token != null && TestStore.consume(token))
        {
            result = new BillingResult(BillingResponseCode.OK, "");
        }
        else
        {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "no owned purchase with this token");
        }
        post(() -> listener.onConsumeResponse(result, token));
    }

    private static BillingResult disconnected()
    {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "the billing service is not connected");
    }

    private static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
