package com.bytedance.pipo.game.impl.listener;

import com.bytedance.pipo.game.impl.model.BillingResult2;
import com.bytedance.pipo.game.impl.model.ProductInfo;

import java.util.List;

public interface ProductDetailsListener {
    void onProductDetailsResponse(BillingResult2 result, List<ProductInfo> productInfoList);
}
