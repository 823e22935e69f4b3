/*
 * Receives the store's BillingResult together with the queried products, already wrapped as
 * GoogleProductDetails whichever query path produced them.
 */
package com.bytedance.pipo.iap.google.interfaze;

import com.android.billingclient.api.BillingResult;
import com.bytedance.pipo.iap.google.model.GoogleProductDetails;

import java.util.List;

public interface ProductDetailsCallback {
    void onProductDetailsResponse(BillingResult billingResult, List<GoogleProductDetails> productDetails);
}
