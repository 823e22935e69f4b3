/*
 * Contract for a store product-details query answered through ProductDetailsCallback, plus a check
 * that this query path is available.
 */
package com.bytedance.pipo.iap.google.interfaze;

import java.util.List;

public interface GoogleProductQueryService {
    void queryProductDetails(List<String> productIds, boolean isSub, ProductDetailsCallback callback);

    boolean isProductDetailsSupported();
}
