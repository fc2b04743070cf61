/*
 * Maps each purchase outcome to the lowercase string that getValue returns, e.g. USER_CANCELED
 * gives "user_canceled", which is the form the tests look for in nativeSetRequestPurchaseData
 * calls.
 */
package com.selmelia.mengine.lib.billing;

/**
 * The outcome of a purchase as the engine receives it (nativeSetRequestPurchaseData).
 */
public enum MBillingResult
{
    SUCCESS("success"),
    FAILED("failed"),
    USER_CANCELED("user_canceled");

    private final String mValue;

    MBillingResult(String value)
    {
        mValue = value;
    }

    public String getValue()
    {
        return mValue;
    }
}
