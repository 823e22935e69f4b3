/*
 * Payment operations: setup through `init` and its config, readiness and feature checks, and
 * starting a payment from an Activity with either a request or pay info plus a callback. It also
 * covers product detail and order queries answered through receivers and listeners, and purchase
 * handling and compensation for an open id, role and server.
 */
package com.bytedance.pipo.game;

import android.app.Activity;

import com.bytedance.pipo.game.api.PayInfo;
import com.bytedance.pipo.game.api.PayRequest;
import com.bytedance.pipo.game.impl.listener.QueryListener;
import com.bytedance.pipo.game.impl.model.PurchaseRecord;

import java.util.List;

/**
 * Payment core contract. GooglePayFacade forwards init, compensate, setRewardsListener,
 * onInitFinished and onResume to GameCore with these same signatures.
 */
public interface GameApi {
  void init(final InitConfig config);

  InitConfig getInitConfig();

  boolean isFeatureSupported(String feature);

  boolean isBillingReady();

  void launchPay(Activity activity, PayRequest payRequest);

  void launchPay(Activity activity, PayInfo payInfo, GameCallback callback);

  void queryProductDetails(final String orderInfo, final int goodsType, final List<String> productIds, final String requestId, final ProductDetailsReceiver receiver);

  void setUserId(final String userId);

  boolean isReady();

  int getState();

  void onResume();

  void queryOrders(QueryListener listener);

  void setRewardsListener(RewardsListener rewardsListener);

  void onInitFinished();

  void handlePurchase(PurchaseRecord record);

  void compensate(String openId, String roleId, String serverId);
}
