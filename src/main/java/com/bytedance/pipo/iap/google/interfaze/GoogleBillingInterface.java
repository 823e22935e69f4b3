/*
 * Declares the billing operations that outside business code calls for the Google Play channel:
 * purchasing, querying products and purchases, consuming, registering listeners and managing the
 * connection. Most operations return nothing and report through the callback or listener passed
 * with the call. Only openInAppMessage and the three boolean checks hand back a result directly.
 * The three setters register receivers for events that are not tied to a single call.
 */
package com.bytedance.pipo.iap.google.interfaze;

import android.app.Activity;

import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.common.ability.listener.OrderListener;
import com.bytedance.pipo.iap.common.ability.listener.PaymentListener;
import com.bytedance.pipo.iap.common.ability.model.OrderData;
import com.bytedance.pipo.iap.enums.IapResultCode;
import com.bytedance.pipo.iap.google.listener.GoogleIapListener;
import com.bytedance.pipo.iap.google.listener.PurchaseResultListener;
import com.bytedance.pipo.iap.listenter.IapResultListener;
import com.bytedance.pipo.iap.model.AbsIapProduct;
import com.bytedance.pipo.payment.common.lib.callback.PaymentCallback;
import com.bytedance.pipo.service.manager.iap.ChannelInAppMessageCallback;
import com.bytedance.pipo.service.manager.iap.GetChannelConfigCallback;
import com.bytedance.pipo.service.manager.iap.GetChannelConfigParams;
import com.bytedance.pipo.service.manager.iap.QueryPurchaseByProductCallback;
import com.bytedance.pipo.service.manager.iap.QueryPurchaseHistoryCallback;
import com.bytedance.pipo.service.manager.iap.QueryPurchaseHistoryParams;
import com.bytedance.pipo.service.manager.iap.QueryPurchaseReason;
import com.bytedance.pipo.service.manager.iap.QueryPurchasesCallback;
import com.bytedance.pipo.service.manager.iap.QueryPurchasesParams;
import com.bytedance.pipo.service.manager.iap.QuerySubscriptionProductsCallback;
import com.bytedance.pipo.service.manager.iap.google.ConsumeIapProductListener;

import java.util.List;

/**
 * @Description 就是各个接口的API层，供外部业务调用的
 */
public interface GoogleBillingInterface {
  IapResult openInAppMessage(Activity activity, ChannelInAppMessageCallback listener);

  /**
   * The outcome of this purchase is reported through purchaseResultListener, not a return value.
   * consumable says whether the bought item is to be consumed, in the sense of consumeProduct
   * below. orderData carries the order this purchase belongs to.
   */
  void purchaseProduct(
      Activity activity,
      String productId,
      boolean consumable,
      OrderData orderData,
      PurchaseResultListener purchaseResultListener);

  /**
   * Unlike the per-call callbacks on the query methods, the receivers passed to these three
   * setters are registered once for later events.
   */
  void setOrderListener(OrderListener orderListener);

  void setPaymentListener(PaymentListener paymentListener);

  void setGoogleIapListener(GoogleIapListener listener);

  /**
   * Pushes a result code to a listener the caller supplies, rather than to one registered through
   * the setters above.
   */
  void notifyResult(
      IapResultListener listener,
      IapResultCode code);

  void getChannelConfig(
      GetChannelConfigParams params,
      GetChannelConfigCallback callback);

  void queryPurchaseHistory(
      QueryPurchaseHistoryParams params,
      QueryPurchaseHistoryCallback callback);

  void queryPurchases(
      QueryPurchasesParams params,
      QueryPurchasesCallback callback);

  void querySubscriptionProducts(
      QuerySubscriptionProductsCallback callback);

  /**
   * isSubscription is a boxed Boolean, unlike the primitive isSub of the other queries, so a null
   * can be passed; the implementation decides how null is handled.
   */
  void queryProductDetails(
      String productId,
      Boolean isSubscription,
      ProductQueryCallback callback);

  /**
   * reason tells the implementation why this single-product lookup is being made; the result
   * arrives through callback.
   */
  void queryPurchaseByProduct(
      String productId,
      boolean isSub,
      QueryPurchaseReason reason,
      QueryPurchaseByProductCallback callback);

  /**
   * 拉取商品详情
   *
   * @param productIdList 订阅商品列表
   * @param isSub         是否是订阅商品
   * @param callback      商品拉取回调
   */
  void queryProducts(
      List<String> productIdList,
      boolean isSub,
      PaymentCallback<AbsIapProduct> callback);

  /**
   * 消耗商品
   *
   * @param isConsume         该订单是否需要消耗掉(true：表示下次还可以继续购买，false：该商品为非消耗品，下次不能再购买)
   * @param purchaseToken     商品token
   * @param listener          消耗商品的结果监听
   */
  void consumeProduct(
      boolean isConsume,
      String purchaseToken,
      ConsumeIapProductListener listener);

  boolean isProductSupported(String s);

  /**
   * The three checks answer synchronously, unlike the query methods.
   */
  boolean isConnected();

  boolean isSubscriptionSupported();

  void disconnect();

  void release();
}
