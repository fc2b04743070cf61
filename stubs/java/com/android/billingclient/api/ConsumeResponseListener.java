// Stand-in for Play Billing's ConsumeResponseListener: gets the answer of a consume with its token.
package com.android.billingclient.api;

public interface ConsumeResponseListener
{
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
