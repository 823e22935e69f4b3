/*
 * Answers product detail queries through a Google Play BillingClient, choosing on every call
 * between the newer ProductDetails API and the older SkuDetails API. queryProductDetails asks
 * isProductDetailsSupported, builds the matching request and hands the asynchronous response to
 * one of two static converters. Both converters wrap each returned item in GoogleProductDetails,
 * so the callback gets one list type whichever API answered, together with the unchanged
 * BillingResult.
 */
package com.bytedance.pipo.iap.google.interfaze.impl;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.bytedance.pipo.iap.google.interfaze.GoogleProductQueryService;
import com.bytedance.pipo.iap.google.interfaze.ProductDetailsCallback;
import com.bytedance.pipo.iap.google.model.GoogleProductDetails;
import com.bytedance.pipo.payment.common.lib.support.PaymentContext;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 实现查询商品服务
 */
public class GoogleBillingAdapter implements GoogleProductQueryService {
  /**
   * The caller supplies this client; all queries and the feature check go through it.
   */
  private final BillingClient billingClient;

  public GoogleBillingAdapter(BillingClient billingClient) {
    this.billingClient = billingClient;
  }

  /**
   * 拉取商品详情
   *
   * @param productIds  订阅商品列表
   * @param isSub       是否是订阅商品
   * @param callback    商品拉取回调
   */
  @Override
  public void queryProductDetails(
      List<String> productIds,
      boolean isSub,
      final ProductDetailsCallback callback) {

    // 判断是否支持ProductDetails查询，不支持时回退到SkuDetails查询
    if (isProductDetailsSupported()) {
      // All products in one request get the same type, so subscription and one-time products need
      // separate calls; for example, ids [a, b] with isSub true become two SUBS entries.
      final String productType = isSub ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
      List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
      for (String productId : productIds) {
        productList.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build());
      }
      QueryProductDetailsParams queryProductDetailsParams =
          QueryProductDetailsParams.newBuilder()
              .setProductList(productList)
              .build();
      // The listener only converts and forwards, so error codes in billingResult reach the
      // callback untouched for it to inspect.
      billingClient.queryProductDetailsAsync(
          queryProductDetailsParams,
          (billingResult, productDetailsList) -> convertProductDetails(callback, billingResult, productDetailsList));
    } else {
      // On the fallback path the same id list and type go into a single SkuDetailsParams.
      final String skuType = isSub ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
      SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(productIds).setType(skuType).build();
      billingClient.querySkuDetailsAsync(
          params,
          (billingResult, goodsDetailsList) -> convertSkuDetails(callback, billingResult, goodsDetailsList));
    }
  }

  private static void convertProductDetails(
      ProductDetailsCallback callback,
      BillingResult billingResult,
      List<ProductDetails> productDetailsList) {
    List<GoogleProductDetails> productDetails = new ArrayList<>();
    for (ProductDetails detail : productDetailsList) {
      productDetails.add(new GoogleProductDetails(detail));
    }
    callback.onProductDetailsResponse(billingResult, productDetails);
  }

  private static void convertSkuDetails(
      ProductDetailsCallback callback,
      BillingResult billingResult,
      List<SkuDetails> skuDetailsList) {
    List<GoogleProductDetails> productDetails = new ArrayList<>();
    // A null list from the library is treated as empty, so the callback still receives a non-null
    // list alongside billingResult.
    if (skuDetailsList != null) {
      for (SkuDetails detail : skuDetailsList) {
        productDetails.add(new GoogleProductDetails(detail));
      }
    }
    callback.onProductDetailsResponse(billingResult, productDetails);
  }

  @Override
  public boolean isProductDetailsSupported() {
    // Only FEATURE_NOT_SUPPORTED counts as unsupported. Any other code, including an error such as
    // a disconnected service, selects the ProductDetails path. The result is logged on every
    // check.
    boolean isSupport = billingClient
        .isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
        .getResponseCode() != BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED;

    PaymentContext.getInstance().getLogger().info("AdaptedQueryProductServiceImpl", "gp version is support product details:" + isSupport);
    return isSupport;
  }
}
