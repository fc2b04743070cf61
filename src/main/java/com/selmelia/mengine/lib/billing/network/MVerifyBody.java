/*
 * The field names become the JSON member names, so renaming one changes what the server receives;
 * localPrice nests as an object holding amount and currency.
 */
package com.selmelia.mengine.lib.billing.network;

/**
 * The JSON body of the purchase server's verify and consume requests: the store's order id, the
 * purchase data (the store's original JSON), its signature and, when known, the local price.
 */
public class MVerifyBody
{
    public String orderId;
    public String purchaseData;
    public String signature;
    /** Left out of the JSON while null (details not loaded). */
    public Price localPrice = null;

    public MVerifyBody(String orderId, String purchaseData, String signature)
    {
        this.orderId = orderId;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }
}
