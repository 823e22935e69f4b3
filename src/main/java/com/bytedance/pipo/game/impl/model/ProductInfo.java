/*
 * Wraps one ProductDetails and answers price questions by product type: in-app items read the
 * one-time offer, and subscriptions read phase().
 */
package com.bytedance.pipo.game.impl.model;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

/** A Google product; a subscription is priced by the first phase of its first offer. */
public class ProductInfo {
    private final ProductDetails details;

    public ProductInfo(ProductDetails details) {
        this.details = details;
    }

    public ProductDetails getDetails() {
        return details;
    }

    public String getProductId() {
        return details.getProductId();
    }

    public boolean isSubscription() {
        return BillingClient.ProductType.SUBS.equals(details.getProductType());
    }

    public String getOfferToken() {
        // Subscriptions use the first offer's token; in-app items get null.
        return isSubscription() ? details.getSubscriptionOfferDetails().get(0).getOfferToken() : null;
    }

    private ProductDetails.PricingPhase phase() {
        // Needs at least one offer with at least one pricing phase; an empty list makes get(0)
        // throw IndexOutOfBoundsException.
        return details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
    }

    public String getPrice() {
        return isSubscription() ? phase().getFormattedPrice() : details.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }

    public long getPriceAmountMicros() {
        // Micros are millionths of the currency unit, so a price of 1.99 comes back as 1990000.
        return isSubscription() ? phase().getPriceAmountMicros() : details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
    }

    public String getCurrency() {
        return isSubscription() ? phase().getPriceCurrencyCode() : details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
    }

    public String getBillingPeriod() {
        return isSubscription() ? phase().getBillingPeriod() : null;
    }
}
