/* Stand-in for Play Billing's QueryPurchaseHistoryParams (com.android.billingclient.api). */
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryPurchaseHistoryParams params = new QueryPurchaseHistoryParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            // Builds without checking that a product type was set, while Play Billing throws here.
            return params;
        }
    }
}
