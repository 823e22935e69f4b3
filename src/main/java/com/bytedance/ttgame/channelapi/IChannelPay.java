/*
 * The contract a pay channel fulfils for the SDK; ModuleManager maps it to ChannelAdapterPay.
 * GameSdk.start calls init with the channel config turned into JSON text by Gson.
 */
package com.bytedance.ttgame.channelapi;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ttgame.rocketapi.minors.IMinorsCallback;
import com.bytedance.ttgame.rocketapi.pay.IPayCallback;
import com.bytedance.ttgame.rocketapi.pay.QueryGoodsParams;
import com.bytedance.ttgame.rocketapi.pay.RocketGoods;
import com.bytedance.ttgame.rocketapi.pay.RocketPayInfo;
import com.bytedance.ttgame.rocketapi.pay.RocketPayResult;

import java.util.List;
import java.util.Map;

/**
 * A pay channel: its init from the channel config's extra JSON, goods and product queries, the
 * pay itself, compensation, out-of-app rewards and the minors' limits.
 */
public interface IChannelPay {
    /**
     * GameSdk.start only logs the callback's code, so an init failure does not stop the start.
     */
    void init(Context app, String extra, IChannelCallback<String> callback);

    /**
     * The v4 adapter answers with code 0 or 1 and a map of code, message and data, where data is a
     * product list or a GSDKError.
     */
    void queryProductDetails(List<String> productIds, IChannelCallback<Map<String, Object>> callback);

    /**
     * Answered through IQueryPurchaseOrderCallback, whose order map is null when the store holds
     * no purchase of the product.
     */
    void queryPurchaseByProductId(String productId, int queryReason, IQueryPurchaseOrderCallback callback);

    void registerExtraPayCallback(IChannelCallback<Map<String, Object>> callback);

    void compensate(String openId, String roleId, String serverId);

    void adaptGoodsForCurrency(RocketGoods rawGoods, IChannelCallback<RocketGoods> callback);

    boolean isBsdkPay();

    void pay(Activity activity, RocketPayInfo rocketPayInfo, String purchaseId, IPayCallback<RocketPayResult> callback);

    void payOnSuccess(Activity activity, String result, RocketPayInfo rawPayInfo, IChannelCallback<ChannelPayResult> payResultCallback);

    void queryProducts(Context context, QueryGoodsParams params, IPayCallback<RocketGoods> callback);

    void setMinorLimit(String country, String content, IMinorsCallback minorsCallback);

    void registerRewardsOutside(IChannelCallback<List<String>> callback);

    void getV2MinorLimit(String country, IMinorsCallback minorsCallback);
}
