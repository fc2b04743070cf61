/*
 * Gson serialises these public fields by name, giving {"packageName":…,"sku":…,"purchaseToken":…};
 * a default Gson leaves null fields out.
 */
package com.selmelia.mengine.lib.billing.network;

/**
 * The JSON body that posts a store subscription to the purchase server.
 */
public class MSubscriptionBody
{
    public String packageName;
    public String sku;
    public String purchaseToken;

    public MSubscriptionBody(String packageName, String sku, String purchaseToken)
    {
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }
}
