/*
 * Callback for a product details query: Google's response paired with the products it returned,
 * wrapped as ProductInfo.
 */
package com.bytedance.pipo.game.impl.listener;

import com.bytedance.pipo.game.impl.model.BillingResponse;
import com.bytedance.pipo.game.impl.model.ProductInfo;

import java.util.List;

public interface ProductDetailsListener {
    void onProductDetailsResponse(BillingResponse result, List<ProductInfo> productInfoList);
}
