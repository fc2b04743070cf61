// Stand-in for Play Billing's BillingResult: the response code and debug message of one answer.
package com.android.billingclient.api;

public final class BillingResult
{
    private final int mResponseCode;
    private final String mDebugMessage;

    BillingResult(int responseCode, String debugMessage)
    {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }

    public int getResponseCode()
    {
        return mResponseCode;
    }

    public String getDebugMessage()
    {
        return mDebugMessage;
    }
}
