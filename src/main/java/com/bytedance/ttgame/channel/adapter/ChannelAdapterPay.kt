/*
 * Bridges the channel pay interface to one of two payment back ends. init reads a boolean from the
 * cached pay settings into the shared v4Pay flag. Each later call then either forwards to V4Pay
 * unchanged, or calls GooglePayFacade and converts its results into the Rocket result types
 * through the nested callback classes and anonymous listeners. init must run before other calls,
 * because v4Pay starts as true and would otherwise send everything to V4Pay. The facade path also
 * sends analytics events and records the purchase time before it launches a payment.
 */
package com.bytedance.ttgame.channel.adapter

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.android.billingclient.api.Purchase
import com.bytedance.pipo.game.InitConfig
import com.bytedance.pipo.game.CompensateCallback
import com.bytedance.pipo.game.GameCallback
import com.bytedance.pipo.game.PayResultReporter
import com.bytedance.pipo.game.RewardsListener
import com.bytedance.pipo.game.GlobalConfig
import com.bytedance.pipo.game.api.GoodsQueryListener
import com.bytedance.pipo.game.api.GoodsResult
import com.bytedance.pipo.game.api.PayError
import com.bytedance.pipo.game.api.PayInfo
import com.bytedance.pipo.game.impl.GooglePayFacade
import com.bytedance.pipo.game.impl.model.PayResult
import com.bytedance.pipo.game.minors.MinorsResultListener
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.channel.adapter.v4.V4Pay
import com.bytedance.ttgame.channelapi.ChannelPayResult
import com.bytedance.ttgame.channelapi.IChannelCallback
import com.bytedance.ttgame.channelapi.IChannelPay
import com.bytedance.ttgame.channelapi.IIapResult
import com.bytedance.ttgame.channelapi.IQueryPurchaseOrderCallback
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.main.internal.log.IGLogService
import com.bytedance.ttgame.module.pay.api.PayConfig
import com.bytedance.ttgame.rocketapi.minors.IMinorsCallback
import com.bytedance.ttgame.rocketapi.pay.IPayCallback
import com.bytedance.ttgame.rocketapi.pay.QueryGoodsParams
import com.bytedance.ttgame.rocketapi.pay.RocketGoods
import com.bytedance.ttgame.rocketapi.pay.RocketPayInfo
import com.bytedance.ttgame.rocketapi.pay.RocketPayResult
import com.bytedance.ttgame.sdk.module.utils.I18nUtils
import com.google.gson.Gson
import gsdk.impl.pay.toutiao.PayApiAdapter
import gsdk.impl.pay.toutiao.PayGameAdapter
import gsdk.impl.pay.toutiao.PurchaseTimeRecorder

import org.json.JSONObject

/**
 * Each call is routed by v4Pay, either to V4Pay or to GooglePayFacade through the adapter
 * callbacks below.
 */
class ChannelAdapterPay : IChannelPay {

    /**
     * Set by init from the module manager and null before that, so every glog call does nothing
     * until init has run.
     */
    private var glog: IGLogService? = null

    /**
     * Reads the required "pay" object out of extra and parses it into PayConfig, then picks the
     * back end. The switch comes from the cached settings object gsdk_pay, key v4_pay. A missing
     * cache service, a missing object or a missing key all give false, which selects the facade
     * path. Exceptions from the JSON parsing or from initChannel propagate to the caller instead
     * of reaching the callback.
     */
    override fun init(app: Context, extra: String?, callback: IChannelCallback<String>?) {
        glog = ModuleManager.getService(IGLogService::class.java)
        glog?.header(Log.INFO, TAG, "ChannelAdapterPay::ttpay init")
        glog?.d(TAG, "ChannelAdapterPay::====== init ====== ")

        val extraInfo = JSONObject(extra ?: "")
        val payConfigJson = extraInfo.getJSONObject("pay").toString()
        val payConfig = Gson().fromJson(payConfigJson, PayConfig::class.java)

        v4Pay = ModuleManager.getService(ICacheService::class.java)?.let { cacheService ->
            cacheService.optJsonObject(SETTINGS_ID)?.optBoolean(SETTINGS_PAY_V4, false)
        } ?: false
        glog?.d(TAG, "ChannelAdapterPay::====== init ====== v4Pay:$v4Pay")
        if (v4Pay) {
            V4Pay.init(app, payConfig)
        } else {
            initChannel(app, payConfig)
        }
        // Reached only when nothing above has thrown, so success is reported without any status
        // from the chosen back end.
        callback?.onResult(0, "")
    }

    /**
     * Validates the config, logs the chosen channel, and builds the facade once per instance. A
     * null config or an empty iapKey throws IllegalArgumentException before any event is sent.
     */
    private fun initChannel(context: Context, payConfig: PayConfig?) {

        if (payConfig == null || TextUtils.isEmpty(payConfig.iapKey)) {
            throw IllegalArgumentException("payConfig = null || payConfig.getIapKey() = null.")
        }

        // V4Pay.mainService is used here only to send the confirm_payment_channel event. When it
        // is null the event is skipped and init continues.
        V4Pay.mainService?.let {
            val extra = JSONObject()
            extra.put("version_id", "no_need_to_tap")
            extra.put("payment_channel", "googleplay")
            it.sendLog("confirm_payment_channel", extra)
        }

        // The flag is set before GooglePayFacade is initialised, so a throw during the build
        // below is not retried on a later init(). The flag is per instance, unlike v4Pay.
        if (!mIsInit) {
            mIsInit = true
            val url = getUrl()
            // The cast requires the context passed to init to be an Application. Any other Context
            // type throws ClassCastException here.
            val initConfig = InitConfig.Builder(context as Application)
                    .setBaseUrl(url)
                    .setIapKey(payConfig.iapKey)
                    .setGameAdapter(PayGameAdapter())
                    .setApiAdapter(PayApiAdapter())
                    .build()
            GooglePayFacade.getInstance().init(initConfig)
        }
    }

    /**
     * Per-instance guard, so repeated init calls on the same object build the facade only once.
     */
    private var mIsInit = false

    /**
     * Resolves the pay base URL once and caches it in mUrl. With no pay object in the channel
     * config it uses pay_host. Otherwise a non-empty https URL for the current mode wins. Failing
     * that, a host comes from getUrl: pay_host_sandbox in sandbox mode, pay_host_va for the
     * America region, and pay_host elsewhere. Example: sandbox on and httpsSandBoxUrl empty gives
     * pay_host_sandbox, even when httpsBaseUrl is set.
     */
    private fun getUrl(): String {
        var res = mUrl
        if (res == null) {
            // The channel config goes through Gson to JSON so that its pay member can be read with
            // org.json. The main service must be registered, or the !! assertion throws.
            val channelConfigJson = Gson().toJson(ModuleManager.getService(IMainInternalService::class.java)!!.channelConfig)
            val payConfigJsonObject = JSONObject(channelConfigJson).optJSONObject("pay")
            if (payConfigJsonObject == null) {
                res = ModuleManager.getService(IMainInternalService::class.java)!!.getUrl("pay_host")
            } else {
                val payConfigJson = payConfigJsonObject.toString()
                val payConfig = Gson().fromJson(payConfigJson, PayConfig::class.java)
                val httpsBaseUrl = payConfig.httpsBaseUrl
                val httpsSandBoxUrl = payConfig.httpsSandBoxUrl
                // A missing service or SDK config counts as non-sandbox.
                val mIsSandBox = ModuleManager.getService(IMainInternalService::class.java)?.getSdkConfig()?.mIsSandBox ?: false
                if (mIsSandBox && httpsSandBoxUrl != null && httpsSandBoxUrl.isNotEmpty()) {
                    res = httpsSandBoxUrl
                } else if (!mIsSandBox && httpsBaseUrl != null && httpsBaseUrl.isNotEmpty()) {
                    res = httpsBaseUrl
                } else if (mIsSandBox) {
                    res = ModuleManager.getService(IMainInternalService::class.java)!!.getUrl("pay_host_sandbox")
                } else {
                    if (I18nUtils.isAmerica()) {
                        res = ModuleManager.getService(IMainInternalService::class.java)!!.getUrl("pay_host_va")
                    } else {
                        res = ModuleManager.getService(IMainInternalService::class.java)!!.getUrl("pay_host")
                    }
                }
            }

            mUrl = res
        }
        // Throws if the chosen source returned null. mUrl then stays null, so the next call
        // resolves the URL again.
        return res!!
    }

    /**
     * Cache for getUrl. Once it is non-null it is returned without reading config again, so later
     * config or sandbox changes are not picked up.
     */
    private var mUrl: String? = null

    override fun queryProductDetails(productIds: MutableList<String>?, callback: IChannelCallback<MutableMap<String, Any>>?) {
        if (v4Pay) {
            V4Pay.queryProductDetails(productIds, callback)
        } else {
            GooglePayFacade.getInstance().queryProductDetails(productIds, ProductDetailsCallback(callback))
        }
    }

    /**
     * Only the v4 path supports this query, and V4Pay receives an empty string for a null
     * productId. On the facade path the callback is answered at once with a failed result, code
     * -9999, and a null order.
     */
    override fun queryPurchaseByProductId(productId: String?, queryReason: Int, callback: IQueryPurchaseOrderCallback?) {
        if (v4Pay) {
            V4Pay.queryPurchaseByProductId(productId ?: "", queryReason, callback)
        } else {
            val iapResult = IIapResult()
            iapResult.isSuccess = false
            iapResult.mCode = -9999
            iapResult.mMessage = "v3 pay is not support"
            callback?.onResponse(iapResult, null)
        }
    }

    /**
     * On the facade path the callback receives a map with code, message and data keys. The first
     * argument is 0 for success and 1 for failure, while the map's code carries the facade's own
     * error code.
     */
    override fun registerExtraPayCallback(callback: IChannelCallback<MutableMap<String, Any>>?) {
        if (v4Pay) {
            V4Pay.registerExtraPayCallback(callback)
        } else {
            GooglePayFacade.getInstance().setCompensateCallback(object : CompensateCallback {
                override fun onSuccess(payResult: PayResult?) {
                    glog?.d(TAG, "registerExtraPayCallback success")
                    // The success result carries only the three ids. Its other fields keep
                    // whatever newSuccessPayResult sets.
                    val result = RocketPayResult.newSuccessPayResult()
                    result.gameOrderId = payResult?.orderId
                    result.gameProductId = payResult?.productId
                    result.outSideOrderId = payResult?.outsideOrderId
                    callback?.onResult(0,
                        mutableMapOf<String, Any>()
                            .apply {
                                this["code"] = 0
                                this["message"] = "success"
                                this["data"] = result

                            }
                    )
                }

                override fun onFailed(code: Int, message: String?) {
                    glog?.d(TAG, "registerExtraPayCallback fail")
                    val result = RocketPayResult.newRocketErrorPayResult(code, message)
                    callback?.onResult(1,
                        mutableMapOf<String, Any>()
                            .apply {
                                this["code"] = code
                                // A null message is stored as an empty string because the map
                                // holds non-null Any values.
                                this["message"] = message ?: ""
                                this["data"] = result

                            }
                    )
                }
            })
        }
    }

    override fun compensate(openId: String?, roleId: String?, serverId: String?) {
        if (v4Pay) {
            V4Pay.compensate(openId, roleId, serverId)
        } else {
            GooglePayFacade.getInstance().compensate(openId, roleId, serverId)
        }
    }

    override fun adaptGoodsForCurrency(rawGoods: RocketGoods, callback: IChannelCallback<RocketGoods>?) {

    }

    /**
     * Returns true on both paths, whatever v4Pay holds.
     */
    override fun isBsdkPay(): Boolean {
        return true
    }

    override fun pay(activity: Activity?, rocketPayInfo: RocketPayInfo, purchase_id: String, callback: IPayCallback<RocketPayResult>?) {
        val payInfo = PayInfo().apply {
            setProductId(rocketPayInfo.productId)
            setExtraInfo(rocketPayInfo.extraInfo)
            setRoleId(rocketPayInfo.roleId)
            setServerId(rocketPayInfo.serverId)
            setCurrency(rocketPayInfo.currency)
            setAmount(rocketPayInfo.amount)
            setPurchaseId(purchase_id)
            setGoodsType(rocketPayInfo.goodType)
            setSdkOpenId(rocketPayInfo.sdkOpenId)
            // The explicit region on the pay info wins. Otherwise the region is taken from
            // GlobalConfig for this activity.
            setAppRegion(rocketPayInfo.appRegion ?: GlobalConfig.getAppRegion(activity))
        }

        // V4Pay receives the raw RocketPayInfo. The PayInfo built above is passed on only on the
        // facade path.
        if (v4Pay) {
            V4Pay.pay(activity, rocketPayInfo, purchase_id, callback)
        } else {
            // Runs before launchPay, so the recorded purchase-call time and the purchase_call
            // event come before the facade flow starts.
            purchaseCall(rocketPayInfo, purchase_id)
            // pay info of target app type 4 gets its flag set before launching the payment
            if (payInfo.targetAppType == 4) {
                payInfo.targetAppMode = true
            }
            GooglePayFacade.getInstance().launchPay(activity, payInfo, object : GameCallback {
                // The success event arrives as a PayResult that carries the order and product ids
                // and no error.
                override fun onPaySuccess(payResult: PayResult?) {
                    glog?.d(TAG, "onPaySuccess Brightvale $payResult")
                    val result = RocketPayResult()
                    result.gameOrderId = payResult?.orderId
                    result.gameProductId = payResult?.productId
                    result.outSideOrderId = payResult?.outsideOrderId
                    // With no callback the result is built and then dropped.
                    callback?.let {
                        result.gsdkError = GSDKError(0, "pay success.")
                        callback.onSuccess(result)
                    }
                }

                override fun onPayFailed(payResult: PayResult?) {
                    glog?.d(TAG, "onPayFailed Brightvale $payResult")
                    val result = RocketPayResult()
                    result.gameOrderId = payResult?.orderId
                    result.gameProductId = payResult?.productId
                    result.outSideOrderId = payResult?.outsideOrderId
                    callback?.let {
                        // A missing error or missing codes fall back to -1, and messages and extra
                        // info stay null. Example: a PayResult with no error yields GSDKError(-1,
                        // null, -1, null, null).
                        val code = payResult?.error?.code ?: -1
                        val errMsg = payResult?.error?.message
                        val detailCode: Int = payResult?.error?.detailCode ?: -1
                        val detailMessage = payResult?.error?.detailMessage
                        val extraInfo = payResult?.error?.extraInfo

                        result.gsdkError = GSDKError(code, errMsg, detailCode, detailMessage, extraInfo)
                        callback.onFailed(result)
                    }

                }

            })
        }

    }

    /**
     * Stores the current time in PurchaseTimeRecorder and sends a purchase_call event with the
     * role, server, purchase and product ids. The event is skipped when no main internal service
     * is registered, but the time is still recorded. The two separate currentTimeMillis reads mean
     * the event timestamp can be slightly later than the recorded time.
     */
    fun purchaseCall(payInfo: RocketPayInfo, purchaseId: String) {
        PurchaseTimeRecorder.setPurchaseCallTime(System.currentTimeMillis())
        Log.d(TAG, "purchase_call: ${PurchaseTimeRecorder.getPurchaseCallTime()}")

        ModuleManager.getService(IMainInternalService::class.java)?.let {
            val extra = JSONObject()
            extra.put("role_id", payInfo.roleId)
            extra.put("server_id", payInfo.serverId)
            extra.put("pay_way", "in_app_pay")
            extra.put("payment_channel", "googleplay")
            extra.put("purchase_id", purchaseId)
            extra.put("channel_product_id", payInfo.productId)
            extra.put("timestamp", System.currentTimeMillis())
            // pay_version and is_jailbreak are fixed values and do not depend on v4Pay.
            extra.put("pay_version", 4)
            extra.put("is_jailbreak", 0)
            it.sendLog("purchase_call", extra)
        }
    }

    /**
     * Sends the event through PayResultReporter rather than the main service.
     * registerRewardsOutside passes "1" as the result.
     */
    fun sendOOApResultDelivered(result: String, productIds: List<String>) {
        val extra = JSONObject()
        extra.put("channel_product_ids", productIds)
        extra.put("result", result)
        PayResultReporter.sendEvent("ooap_result_delivered", extra)
    }

    override fun payOnSuccess(activity: Activity, result: String?, rawPayInfo: RocketPayInfo, payResultCallback: IChannelCallback<ChannelPayResult>?) {

    }

    override fun queryProducts(context: Context?, params: QueryGoodsParams, callback: IPayCallback<RocketGoods>?) {
        if (v4Pay) {
            V4Pay.queryProducts(context, params, callback)
        } else {
            // On the facade path, initPayment performs the goods query with the server, the role
            // and the currency-adapt flag, and answers through QueryProductsCallback.
            GooglePayFacade.getInstance().initPayment(context, params.serverId, params.roleId, params.isDoCurrencyAdapt,
                    QueryProductsCallback(callback))
        }
    }

    override fun setMinorLimit(country: String?, content: String?, minorsCallback: IMinorsCallback?) {
        if (v4Pay) {
            V4Pay.setMinorLimit(country, content, minorsCallback)
        } else {
            GooglePayFacade.getInstance().verifyMinors(country, content, MinorsLimitCallback(minorsCallback))
        }
    }

    override fun registerRewardsOutside(callback: IChannelCallback<MutableList<String>>) {
        // Only the facade path registers a listener. With v4Pay true the callback is never stored
        // or invoked.
        if (!v4Pay) {
            GooglePayFacade.getInstance().setRewardsListener(object : RewardsListener {
                // A null purchase list yields an empty id list, which is still reported and passed
                // on with code 0.
                override fun onRewardsReceived(result: MutableList<Purchase>?) {
                    glog?.d(TAG, "registerRewardsOutside result$result")
                    val productIds = mutableListOf<String>()
                    result?.run {
                        for (r in this) {
                            productIds.add(getProductIDFormPurchase(r))
                        }
                    }
                    sendOOApResultDelivered("1", productIds)
                    callback.onResult(0, productIds)
                }
            })
        }
    }

    /**
     * Returns the first product id of the purchase, or an empty string when that id is empty.
     */
    fun getProductIDFormPurchase(purchase: Purchase): String {
        if (purchase.products.isEmpty()) {
            glog?.d(TAG, "Purchase productid is null ：" + purchase.originalJson)
        }
        val productId = purchase.products[0]
        glog?.d(TAG, "Purchase get Productid:$productId")
        return if (TextUtils.isEmpty(productId)) "" else productId
    }

    override fun getV2MinorLimit(country: String?, minorsCallback: IMinorsCallback?) {
        if (v4Pay) {
            V4Pay.getV2MinorLimit(country, minorsCallback)
        } else {
            GooglePayFacade.getInstance().verifyMinorsToken(country, V2MinorLimitCallback(minorsCallback))
        }
    }


    /**
     * Converts the facade's GoodsResult into RocketGoods by serialising it with Gson and parsing
     * it back. Fields therefore map by their JSON names, and fields with no matching name are
     * dropped.
     */
    class QueryProductsCallback internal constructor(private val callback: IPayCallback<RocketGoods>?) : GoodsQueryListener {
        override fun onSuccess(goodsResult: GoodsResult?) {
            Log.e(TAG, "onSuccess-> $goodsResult")
            val json = Gson().toJson(goodsResult)
            val rocketGoods = Gson().fromJson<RocketGoods>(json, RocketGoods::class.java)
            // When rocketGoods.rocketGoods is null, the result passes through unfiltered. A goods
            // type list of 1, null, 5 keeps its first two entries.
            rocketGoods.rocketGoods?.let {
                // goods of type 5 are left out of the result
                it.goods = it.goods?.filter { goods -> goods.goodsType == null || goods.goodsType != 5 }
            }

            callback?.onSuccess(rocketGoods)
        }

        /**
         * Error codes default to -390001 when the error or its codes are missing. The goods
         * payload is null.
         */
        override fun onFailed(error: PayError?) {
            Log.e(TAG, "onFailed-> $error")
            callback?.onFailed(RocketGoods(GSDKError(error?.code
                    ?: -390001, error?.message, error?.detailCode ?: -390001, error?.detailMessage), null))
        }
    }

    /**
     * Passes the success string through unchanged. On failure, missing codes default to -1.
     */
    class MinorsLimitCallback internal constructor(private val callback: IMinorsCallback?) : MinorsResultListener {
        override fun onSuccess(result: String?) {
            callback?.onSuccess(result)
        }

        override fun onFailed(error: PayError?) {
            val gsdkError = GSDKError(error?.code ?: -1, error?.message, error?.detailCode ?: -1, error?.detailMessage)
            callback?.onFailed(gsdkError)
        }
    }


    /**
     * v4Pay lives in the companion, so every instance shares it and the last init decides the
     * routing for all of them. The other constants are the log tag and the keys used to read the
     * cached pay settings.
     */
    companion object {
        val TAG = "gsdk_pay_service"
        val SETTINGS_ID = "gsdk_pay"
        val SETTINGS_PAY_V4 = "v4_pay"
        val SETTINGS_RN_REQUEST = "rn_request"
        var v4Pay = true

    }
}
