/*
 * Holds exactly one of the two store product types, chosen by the constructor with the other left
 * null, and converts it to a GoogleIapProduct.
 */
package com.bytedance.pipo.iap.google.model;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

/**
 * A product from either query path of the store: ProductDetails, or SkuDetails on older stores.
 */
public class GoogleProductDetails {
    private final ProductDetails productDetails;
    private final SkuDetails skuDetails;

    public GoogleProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
        this.skuDetails = null;
    }

    public GoogleProductDetails(SkuDetails skuDetails) {
        this.productDetails = null;
        this.skuDetails = skuDetails;
    }

    public GoogleIapProduct toIapProduct() {
        // ProductDetails wins when set; otherwise the SkuDetails path is used, even if that value
        // was passed as null.
        return productDetails != null ? new GoogleIapProduct(productDetails) : new GoogleIapProduct(skuDetails);
    }
}
