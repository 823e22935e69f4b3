/*
 * Callback for the IAP service's queryProductDetails, handing back the products found together
 * with the result.
 */
package com.bytedance.pipo.service.manager.iap;

import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.model.AbsIapProduct;

import java.util.List;

public interface QueryProductDetailsCallback {
    void onResponse(IapResult result, List<AbsIapProduct> products);
}
