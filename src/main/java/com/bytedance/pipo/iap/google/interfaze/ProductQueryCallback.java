/*
 * Delivers a single product alongside the IapResult that tells whether the lookup succeeded.
 */
package com.bytedance.pipo.iap.google.interfaze;

import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.model.AbsIapProduct;

/** One product, from the cache or the store; null when the query failed. */
public interface ProductQueryCallback {
    void onResponse(IapResult result, AbsIapProduct product);
}
