// Stand-in for Play Billing's SkuDetailsParams: the product ids and the type a details query asks for.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams
{
    private final List<String> mSkusList;
    private final String mSkuType;

    private SkuDetailsParams(List<String> skusList, String skuType)
    {
        mSkusList = skusList;
        mSkuType = skuType;
    }

    List<String> getSkusList()
    {
        return mSkusList;
    }

    String getSkuType()
    {
        return mSkuType;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private List<String> mSkusList;
        private String mSkuType;

        private Builder()
        {
        }

        public Builder setSkusList(List<String> skusList)
        {
            mSkusList = skusList;
            return this;
        }

        public Builder setType(String type)
        {
            mSkuType = type;
            return this;
        }

        /** Each build takes its own copy of the list, so a reused builder does not change it. */
        public SkuDetailsParams build()
        {
            return new SkuDetailsParams(mSkusList == null ? new ArrayList<String>() : new ArrayList<>(mSkusList), mSkuType);
        }
    }
}
