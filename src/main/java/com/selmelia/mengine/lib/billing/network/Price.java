/*
 * Serialised as {"amount":1.99,"currency":"USD"} when nested in MVerifyBody; both fields stay
 * public and mutable after construction.
 */
package com.selmelia.mengine.lib.billing.network;

/**
 * A local store price sent with a receipt: amount in units of the currency (1.99, not micros) and
 * the ISO 4217 currency code.
 */
public class Price
{
    public double amount;
    public String currency;

    public Price(double amount, String currency)
    {
        this.amount = amount;
        this.currency = currency;
    }
}
