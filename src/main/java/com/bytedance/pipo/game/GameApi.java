package com.bytedance.pipo.game;

import android.app.Activity;

import com.bytedance.pipo.game.api.PayInfo;
import com.bytedance.pipo.game.api.PayRequest;
import com.bytedance.pipo.game.impl.listener.QueryListener;
import com.bytedance.pipo.game.impl.model.PurchaseRecord;

import java.util.List;

/**
 * Payment core contract. GooglePayFacade forwards init, recordOrder, setPayStateListener,
 * onInitFinished and onResume to GameCore with these same signatures.
 */
public interface GameApi {
  void init(final InitConfig config);

  InitConfig getInitConfig();

  boolean hasOrder(String orderId);

  boolean isInitialized();

  void launchPay(Activity activity, PayRequest payRequest);

  void launchPay(Activity activity, PayInfo payInfo, GameCallback callback);

  void reportOrder(final String orderId, final int status, final List<String> list, final String subscriptionId, final ProductDetailsReceiver receiver);

  void handleOrder(final String orderId);

  boolean isReady();

  int getState();

  void onResume();

  void queryOrders(QueryListener listener);

  void setPayStateListener(RewardsListener rewardsListener);

  void onInitFinished();

  void handlePurchase(PurchaseRecord record);

  void recordOrder(String skuDetails, String skuDetail, String developerPayload);
}
