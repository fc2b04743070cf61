/*
 * Implementers receive every event with the product id; the consume and purchase events also carry
 * a purchase data string and a signature string.
 */
package com.selmelia.mengine.lib.billing;

/**
 * Told by MBillingManager about finished purchases, finished consumes and loaded product details.
 * Calls come on the main thread.
 */
public interface MBillingListener
{
    void onConsumeFinish(String sku, String purchaseData, String signature);

    void onPurchaseFinish(String sku, String purchaseData, String signature);

    /** price is in units of the currency, e.g. 1.99 for 1990000 micros. */
    void onSkuDetailsResponse(String sku, String currencyCode, double price);
}
