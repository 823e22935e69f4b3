/*
 * Channel-neutral product record whose protected fields a store subclass fills; callers read it
 * only through getters. The price appears twice: as the store's display string, and as an amount
 * in micros with its currency code.
 */
package com.bytedance.pipo.iap.model;

/**
 * A product as a store channel describes it.
 */
public abstract class AbsIapProduct {
    protected boolean mIsSubscription;
    protected String mProductId;
    protected String mProductType;
    protected String mTitle;
    protected String mDescription;
    protected String mSubscriptionPeriod;
    protected String mPrice;
    /**
     * Micros are millionths of the currency unit, so a price of 1.99 is stored as 1990000.
     */
    protected long mPriceAmountMicros;
    protected String mPriceCurrencyCode;
    protected IapChannelUserData mChannelUserData;
    protected String mOriginalJson;

    public boolean isSubscription() {
        return mIsSubscription;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductType() {
        return mProductType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getSubscriptionPeriod() {
        return mSubscriptionPeriod;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public IapChannelUserData getChannelUserData() {
        return mChannelUserData;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    /**
     * Both Google-specific tokens return an empty string here, never null, unless a subclass
     * overrides them.
     */
    public String getGpSkuDetailsToken() {
        return "";
    }

    public String getGpOfferIdToken() {
        return "";
    }
}
