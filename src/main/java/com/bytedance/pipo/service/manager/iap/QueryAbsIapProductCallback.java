/*
 * One callback for queryProductDetailsCacheFirst on both services, so the caller gets the result,
 * the product and the error text together.
 */
package com.bytedance.pipo.service.manager.iap;

import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.model.AbsIapProduct;

import java.util.Map;

/** A product from the cache or the store, with its pipo context (null on failure) and error message. */
public interface QueryAbsIapProductCallback {
    void onResponse(IapResult result, AbsIapProduct product, Map<String, String> pipoContext, String errorMessage);
}
