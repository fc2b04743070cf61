/*
 * Gson fills these public fields by matching JSON member names; any member missing from the answer
 * stays null.
 */
package com.selmelia.mengine.lib.billing.network;

/**
 * One subscription as the purchase server reports it (an element of its JSON list). MBillingManager
 * hands the list to the engine as JSON with these same names.
 */
public class MSubscriptionData
{
    public String packageName;
    public String sku;
    public String purchaseToken;
}
