// Stand-in for Play Billing's Purchase: one purchase the store made, with its signed purchase data;
// PurchasesResult is what queryPurchases answers.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase
{
    private final String mSku;
    private final String mOrderId;
    private final String mPurchaseToken;
    private final String mOriginalJson;
    private final String mSignature;

    /**
     * Play Billing reads each getter from the purchase JSON, but this stub keeps separate fields,
     * which need not match getOriginalJson.
     */
    Purchase(String sku, String orderId, String purchaseToken, String originalJson, String signature)
    {
        mSku = sku;
        mOrderId = orderId;
        mPurchaseToken = purchaseToken;
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getSku()
    {
        return mSku;
    }

    public String getOrderId()
    {
        return mOrderId;
    }

    public String getPurchaseToken()
    {
        return mPurchaseToken;
    }

    public String getOriginalJson()
    {
        return mOriginalJson;
    }

    public String getSignature()
    {
        return mSignature;
    }

    public static final class PurchasesResult
    {
        private final BillingResult mBillingResult;
        private final List<Purchase> mPurchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList)
        {
            mBillingResult = billingResult;
            mPurchasesList = purchasesList;
        }

        public int getResponseCode()
        {
            return mBillingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList()
        {
            return mPurchasesList;
        }
    }
}
