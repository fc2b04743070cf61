// Stand-in for Play Billing's BillingFlowParams: names the product a purchase flow is for.
package com.android.billingclient.api;

public final class BillingFlowParams
{
    private final SkuDetails mSkuDetails;

    private BillingFlowParams(SkuDetails skuDetails)
    {
        mSkuDetails = skuDetails;
    }

    SkuDetails getSkuDetails()
    {
        return mSkuDetails;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private SkuDetails mSkuDetails;

        private Builder()
        {
        }

        public Builder setSkuDetails(SkuDetails skuDetails)
        {
            mSkuDetails = skuDetails;
            return this;
        }

        /**
         * Unlike Play Billing, whose build throws IllegalArgumentException without SkuDetails,
         * this stub builds with null.
         */
        public BillingFlowParams build()
        {
            return new BillingFlowParams(mSkuDetails);
        }
    }
}
