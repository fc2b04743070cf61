// Stand-in for Play Billing's SkuDetails: one product the store holds, as a details query reports it.
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public final class SkuDetails
{
    private final String mSku;
    private final String mType;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;
    private final String mTitle;
    private final String mDescription;

    SkuDetails(String sku, String type, long priceAmountMicros, String priceCurrencyCode, String title, String description)
    {
        mSku = sku;
        mType = type;
        mPriceAmountMicros = priceAmountMicros;
        mPriceCurrencyCode = priceCurrencyCode;
        mTitle = title;
        mDescription = description;
    }

    String getType()
    {
        return mType;
    }

    public String getSku()
    {
        return mSku;
    }

    public long getPriceAmountMicros()
    {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode()
    {
        return mPriceCurrencyCode;
    }

    /** The price formatted for the device's locale in the product's currency, e.g. "$1.99". */
    public String getPrice()
    {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(Currency.getInstance(mPriceCurrencyCode));
        // Play Billing answers the store's own price string, but this stub formats it on the
        // device, so 1990000 micros in USD gives $1.99 in a US locale.
        return format.format(mPriceAmountMicros / 1000000.0);
    }

    public String getTitle()
    {
        return mTitle;
    }

    public String getDescription()
    {
        return mDescription;
    }
}
