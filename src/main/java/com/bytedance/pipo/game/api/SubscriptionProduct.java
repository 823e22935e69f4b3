/*
 * Adds only the billing period to Product, so code holding a Product tests for this subclass to
 * read it.
 */
package com.bytedance.pipo.game.api;

/** A subscription product: its first pricing phase and billing period (ISO 8601, e.g. "P1M"). */
public class SubscriptionProduct extends Product {
    /**
     * Final like Product's fields; for example, "P1Y" is one year.
     */
    private final String billingPeriod;

    public SubscriptionProduct(String productId, String title, String description, String price, long priceAmountMicros, String currency, String billingPeriod) {
        super(productId, title, description, price, priceAmountMicros, currency);
        this.billingPeriod = billingPeriod;
    }

    public String getBillingPeriod() {
        return billingPeriod;
    }
}
