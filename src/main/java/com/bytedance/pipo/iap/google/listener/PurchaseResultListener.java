/*
 * Contract the Google Play channel calls back during one purchase. It covers launch, outcome and
 * failure callbacks, the Activity and order the channel needs, billing params the channel can
 * store and fetch again, and hooks to register and unregister lifecycle tracking. A purchase whose
 * signature fails verification is reported through onSignatureInvalid instead of
 * onPurchasesUpdated.
 */
package com.bytedance.pipo.iap.google.listener;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.common.ability.model.OrderData;
import com.bytedance.pipo.iap.google.model.GoogleIapOrderData;
import com.bytedance.pipo.iap.google.model.GoogleIapProduct;
import com.bytedance.pipo.iap.model.AbsIapProduct;
import com.bytedance.pipo.iap.model.AbsResult;

/**
 * One Google Play purchase flow as the pay state follows it: the product query, the launch, the
 * panel's lifecycle and the store's answer.
 */
public interface PurchaseResultListener {
    void onLaunch(String skuId);

    void onResult(String skuId, AbsResult result, AbsIapProduct iapProduct, boolean isFinish);

    void onFailure(AbsResult result);

    void registerLifecycle();

    void unregisterLifecycle();

    boolean canRelaunch();

    Activity getActivity();

    void setBillingParams(BillingFlowParams params);

    BillingFlowParams nextBillingParams();

    OrderData getOrderData();

    void onPurchasesUpdated(IapResult result, GoogleIapOrderData orderData, GoogleIapProduct googleIapProduct);

    void onSignatureInvalid(GoogleIapOrderData orderData);
}
