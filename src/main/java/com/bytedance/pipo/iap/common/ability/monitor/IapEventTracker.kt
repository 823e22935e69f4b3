/*
 * Emits analytics events for each stage of a Google Play in-app purchase: SKU lookup, the purchase
 * call, payment completion, server receipt validation, consumption, trade closing and result
 * delivery. Each public method builds a JSONObject, fills order fields through addOrderParams and
 * outcome fields through addResultParams, then hands it to report. report adds os, trade platform,
 * SDK version and timestamp before passing the object to the shared event logger. Durations are
 * read from fields already set on OrderData or passed in by the caller. The object keeps no state
 * of its own between calls.
 */
package com.bytedance.pipo.iap.common.ability.monitor

import com.bytedance.pipo.iap.common.ability.IapResult
import com.bytedance.pipo.iap.common.ability.interfaze.IapEventListener
import com.bytedance.pipo.iap.common.ability.model.OrderData
import com.bytedance.pipo.iap.common.ability.model.api.entity.CloseReason
import com.bytedance.pipo.iap.common.ability.model.enums.PayType
import com.bytedance.pipo.iap.model.AbsIapProduct
import com.bytedance.pipo.payment.common.lib.BaseMonitor
import com.bytedance.pipo.payment.common.lib.support.PaymentContext
import org.json.JSONObject

/**
 * 内购事件上报
 */
object IapEventTracker : BaseMonitor(), IapEventListener {
    private const val OS_ANDROID = "android"

    private const val TRADE_PLATFORM_GP = "GP"

    private const val SCENE_MAIN = "main"
    private const val SCENE_NOT_MAIN = "not_main"

    /**
     * Every event except pipo_iap_channel_purchase_params is logged through here, so the common
     * fields only need to be added in one place.
     */
    private fun report(eventName: String, params: JSONObject) {
        // 添加公共字段，调用者不需要添加
        params.addField("os", OS_ANDROID)
        params.addField("trade_platform", TRADE_PLATFORM_GP)
        params.addField("sdk_version", "2.5.1")
        params.addField("timestamp", System.currentTimeMillis())
        PaymentContext.getInstance().getEventLogger().logEvent(eventName, params)
    }

    /**
     * Writes the order identity fields that order events share. result adds outcome fields,
     * addExtra adds the compensation-order flag and addProductInfo adds the price. Callers pass
     * these by name or by position; for example, addOrderParams(order, result, true) sets
     * addExtra.
     */
    private fun JSONObject.addOrderParams(data: OrderData, result: IapResult? = null, addExtra: Boolean = false, addProductInfo: Boolean = false) {
        addField("channel_sku_id", data.productId)
        addField("channel_sku_type", if (data.isSubscription) "AUTO_RENEW" else "ONE_OFF")
        addField("trade_order_id", data.orderId)
        addField("merchant_user_id", data.uid)
        addField("merchant_id", data.merchantId)
        addField("country_or_region", data.countryOrRegion)
        addField("trace_id", data.traceId)
        // channel_order_id is written only once the order holds channel order data.
        data.absIapChannelOrderData?.let {
            addField("channel_order_id", it.channelOrderId)
        }

        if (result != null) {
            addResultParams(result)
        }
        if (addExtra) {
            // Only EXTRA pay type orders count as compensation orders and carry the scene name.
            // Every other pay type reports "0" with no scene.
            if (data.payType == PayType.EXTRA) {
                addField("is_compensate_order", "1")
                addField("compensate_order_scene", data.extraScene.getSceneName())
            } else {
                addField("is_compensate_order", "0")
            }
        }
        if (addProductInfo) {
            // With no product on the order, neither amount nor currency is written. An exception
            // only stops these fields and does not stop the event. Example: priceAmountMicros
            // 1,990,000 gives amount 199.
            try {
                data.absIapProduct?.let {
                    addField("amount", it.priceAmountMicros / 10000)
                    addField("currency", it.priceCurrencyCode)
                }
            } catch (ignore: Exception) {
                // ignore
            }
        }
    }

    private fun JSONObject.addResultParams(result: IapResult) {
        // A success writes fixed values, code "0" and an empty message, whatever detailCode or
        // message the result holds.
        if (result.isSuccess) {
            addField("result", "1")
            addField("code", "0")
            addField("error_msg", "")
        } else {
            val resultValue = if (result.detailCode == "2034") "2" else "0" // detailCode 为 2034 时上报 2，其余失败上报 0
            addField("result", resultValue)
            addField("code", result.detailCode)
            addField("error_msg", result.message)
        }
    }

    /**
     * 获取商品ss信息开始
     * @param main 是否主流程
     * @param data 付单信息
     */
    fun reportSkuInfoStart(main: Boolean, data: OrderData? = null) {
        val params = JSONObject()
        params.addField("request_scene", if (main) SCENE_MAIN else SCENE_NOT_MAIN)
        // Order fields are added only when the lookup belongs to a known order.
        if (data != null) {
            params.addOrderParams(data)
        }
        report("pipo_iap_obtain_sku_information_start", params)
    }

    /**
     * 获取商品ss信息结束
     * @param main 是否主流程
     * @param data 付单信息
     */
    fun reportSkuInfoEnd(main: Boolean, skuList: List<AbsIapProduct>, result: IapResult, data: OrderData? = null) {
        val params = JSONObject()
        params.addField("request_scene", if (main) SCENE_MAIN else SCENE_NOT_MAIN)
        if (data != null) {
            params.addOrderParams(data)
            // 仅仅是在主流程时，增加PSR相关字段信息
            if (main) {
                // The PSR fields come from psrOptimizeFlag and are skipped when it is null.
                data.psrOptimizeFlag?.apply {
                    params.addField("is_sku_mock", isSkuLocalMock)
                    params.addField("sku_mock_error_code", skuLocalMockErrorCode)
                    params.addField("is_query_sku_retry", isSkuQueryRetry)
                    params.addField("query_sku_retry_error_code", skuQueryRetryErrorCode)
                }
            }
        }

        // 仅仅是在主流程时，上报商品详细信息
        if (main && skuList.isNotEmpty()) {
            // Only the first SKU in the list is priced, however many were fetched.
            val sku = skuList[0]
            params.addField("amount", sku.priceAmountMicros / 10000) // 商品价格 micros->分
            params.addField("currency", sku.priceCurrencyCode) // 商品货币单位
        }
        // skuList
        val skuListJson = JSONObject()
        // Entries are keyed by productId, so a repeated id keeps the last entry's JSON. The map is
        // stored as a string rather than a nested object, and an empty list gives "{}".
        skuList.forEach {
            skuListJson.put(it.productId, it.originalJson)
        }
        params.put("channel_sku_list", skuListJson.toString())
        params.addResultParams(result)
        report("pipo_iap_obtain_sku_information_end", params)
    }

    /**
     * 调用谷歌购买接口前
     */
    override fun reportPurchaseCallStart(data: OrderData?) {
        // Without order data no event is sent at all, unlike reportPurchaseResult, which still
        // reports the outcome.
        if (data == null) return
        val params = JSONObject()
        params.addOrderParams(data)
        report("pipo_iap_purchase_call_start", params)
    }

    /**
     * 调用谷歌购买接口后
     * result 成功返回1，失败返回0
     */
    override fun reportPurchaseCallEnd(data: OrderData?, result: IapResult) {
        if (data == null) return
        val params = JSONObject()
        params.addOrderParams(data, result)
        report("pipo_iap_purchase_call_end", params)
    }

    /**
     * 开始购买
     */
    override fun reportPurchaseStart(order: OrderData, result: IapResult) {
        val params = JSONObject()
        params.addOrderParams(order)
        report("pipo_iap_purchase_start", params)
    }

    /**
     * 用户完成支付
     * result 成功返回1，失败返回0
     */
    override fun reportUserCompletePayment(order: OrderData, result: IapResult) {
        val params = JSONObject()
        params.addOrderParams(order, result)
        // channelPayDuration is read as already measured; this method does no timing of its own.
        params.addField("duration", order.channelPayDuration)
        // Everything after the order and result fields sits in one try. An exception drops the
        // remaining extras, but the event is still sent.
        try {
            params.addField("request_id", java.util.UUID.randomUUID().toString())
            val appRegion = PaymentContext.getInstance().getConfigService().getAppInfo().getRegionInfo()?.getAppRegion() ?: ""
            params.addField("app_region", appRegion)
            // Micros are divided by one million as a double: 1,990,000 becomes "1.99", and a
            // missing product gives "0.0".
            params.addField("cashier_amount", (order.absIapProduct?.priceAmountMicros ?: 0).toDouble().div(1000000).toString())
            params.addField("cashier_currency", order.absIapProduct?.priceCurrencyCode)
            order.psrOptimizeFlag?.apply {
                params.addField("is_sku_mock", isSkuLocalMock)
                params.addField("sku_mock_error_code", skuLocalMockErrorCode)
                params.addField("is_pay_retry", isLaunchFlowRetry)
                params.addField("pay_retry_error_code", launchFlowRetryErrorCode)
                params.addField("pay_retry_scene", launchFlowRetryScene)
            }
        } catch (ignore: Exception) {
            //ignore
        }
        report("pipo_iap_user_complete_payment", params)
    }

    /**
     * 服务端验签开始
     */
    override fun reportValidateReceiptStart(order: OrderData) {
        val params = JSONObject()
        params.addOrderParams(order, addExtra = true)
        report("pipo_iap_validate_receipt_start", params)
    }

    /**
     * 服务端验签结束
     * result 成功返回1，失败返回0
     */
    override fun reportValidateReceiptEnd(order: OrderData, result: IapResult) {
        val params = JSONObject()
        // The positional true is addExtra, so this end event carries the compensation fields like
        // its start event. The duration is read from the order's validateDuration.
        params.addOrderParams(order, result, true)
        params.addField("duration", order.validateDuration)
        report("pipo_iap_validate_receipt_end", params)
    }

    /**
     * 告诉谷歌消耗商品开始
     */
    override fun reportFinishTransactionStart(order: OrderData) {
        val params = JSONObject()
        params.addOrderParams(order, addExtra = true)
        report("pipo_iap_finish_transaction_start", params)
    }

    /**
     * 告诉谷歌消耗商品结束
     * result 成功返回1，失败返回0
     */
    override fun reportFinishTransactionEnd(order: OrderData, result: IapResult) {
        val params = JSONObject()
        // Same shape as reportValidateReceiptEnd, with consumeDuration as the duration.
        params.addOrderParams(order, result, true)
        params.addField("duration", order.consumeDuration)
        report("pipo_iap_finish_transaction_end", params)
    }

    /**
     * 通知拉起方购买结果
     */
    override fun reportPurchaseResult(data: OrderData?, result: IapResult) {
        // The outcome is reported even without order data. Only the event name separates success
        // from failure, and a success carries no code or message fields.
        val params = JSONObject()
        if (data != null) {
            params.addOrderParams(data, addExtra = true)
            //上报PSR相关字段
            params.addPsrFlags(data)
        }

        if (result.isSuccess) {
            report("pipo_iap_purchase_success", params)
        } else {
            params.addField("code", result.detailCode)
            params.addField("error_msg", result.message)
            val userFriendlyErrorGuide = result.errorGuideForUser()
            // When the result has no user-facing guide, this key joins code, detailCode and
            // message with "//": code 3, detail "X" and message "m" give "3//X//m". With a guide
            // the key is empty, and the three dynamic fields below are filled from the guide.
            params.addField("dynamic_error_code_missing_key", if (userFriendlyErrorGuide == null) (result.code.toString() + "//" + result.detailCode + "//" + result.message) else "")
            params.addField("dynamic_error_code", result.errorGuideForUser()?.errorCode ?: "")
            params.addField("dynamic_error_msg", result.errorGuideForUser()?.errorMessage ?: "")
            params.addField("dynamic_guide_link", result.errorGuideForUser()?.guideLink ?: "")
            report("pipo_iap_purchase_failure", params)
        }
    }

    private fun JSONObject.addPsrFlags(data: OrderData) {
        try {
            // PSR flags are reported only for NORMAL pay type orders. Other types return before
            // anything is written, and any exception leaves the event without the flags.
            if (data.payType != PayType.NORMAL) {
                return
            }
            data.psrOptimizeFlag?.apply {
                // this@addPsrFlags is needed because apply rebinds this to the flag object.
                this@addPsrFlags.addField("is_sku_mock", this.isSkuLocalMock) // 是否命中ss优化
                this@addPsrFlags.addField("is_query_sku_retry", this.isSkuQueryRetry) // 是否重试获取ss
                this@addPsrFlags.addField("is_pay_retry", this.isLaunchFlowRetry) // 是否重试支付
                this@addPsrFlags.addField("is_server_validate_receipt", data.isValidateAsync) // 是否命中异步验签 false：同步验签
            }
        } catch (ignore: Exception) {
            //ignore
        }
    }

    fun reportDecryptContextEnd(pipoContext: String, decryptResult: String, errMsg: String, duration: Long) {
        try {
            val params = JSONObject()
            // A context that is not valid JSON throws here, and the whole event is dropped.
            // Missing keys become empty strings through optString.
            val contextJson = JSONObject(pipoContext)
            params.addField("merchant_user_id", contextJson.optString("MerchantUserId"))
            params.addField("merchant_id", contextJson.optString("MerchantId"))
            params.addField("channel_sku_id", contextJson.optString("ChannelSkuId"))
            params.addField("channel_sku_type", contextJson.optString("TradeProduct"))
            params.addField("trade_order_id", contextJson.optString("PipoTradeOrderId"))
            params.addField("result", decryptResult)
            params.addField("error_msg", errMsg)
            params.addField("duration", duration)
            report("pipo_iap_decrypt_context_end", params)
        } catch (ignore: Exception) {
            //ignore
        }
    }

    fun reportCloseTradeStart(order: OrderData, closeReason: CloseReason) {
        val params = JSONObject()
        params.addOrderParams(order, addProductInfo = true)
        try {
            // A null reason or detail code is sent as an empty string. The trade order fields,
            // amount and currency were already added above.
            params.addField("reason", closeReason.reason ?: "")
            params.addField("detail_code", closeReason.detailCode ?: "")
        } catch (ignore: Exception) {
            //ignore
        }
        report("pipo_iap_close_trade_start", params)
    }

    fun reportCloseTradeEnd(order: OrderData, iapResult: IapResult, duration: Long) {
        val params = JSONObject()
        // The close-trade end event also carries amount and currency through addProductInfo, plus
        // the duration measured by the caller.
        params.addOrderParams(order, iapResult, addProductInfo = true)
        params.addField("duration", duration)
        report("pipo_iap_close_trade_end", params)
    }

    /**
     * This logs directly rather than through report(), so the common fields are added here by
     * hand. Only Error is caught, so an Exception here reaches the caller.
     */
    fun reportChannelPurchaseParams(order: OrderData) {
        try {
            val params = JSONObject()
            // The fields are built by hand rather than through addOrderParams. This event
            // therefore omits trace_id and channel_order_id, but adds change_type, which is empty
            // when unset.
            params.addField("merchant_id", order.merchantId)
            params.addField("merchant_user_id", order.uid)
            params.addField("trade_order_id", order.orderId)
            params.addField("change_type", order.gpChangeType ?: "")
            params.addField("channel_sku_id", order.productId)
            // 填写当前所购商品的 SKU 类型，所有可能的值如下：
            // ONE_OFF：一次性商品
            // AUTO_RENEW：自动续期订阅制
            params.addField("channel_sku_type", if (order.isSubscription) "AUTO_RENEW" else "ONE_OFF")
            params.addField("country_or_region", order.countryOrRegion)
            params.addField("trade_platform", TRADE_PLATFORM_GP)
            // 添加公共字段，调用者不需要添加
            params.addField("os", OS_ANDROID)
            params.addField("sdk_version", "2.5.1")
            params.addField("timestamp", System.currentTimeMillis())
            PaymentContext.getInstance().getEventLogger().logEvent("pipo_iap_channel_purchase_params", params)
        } catch (e: Error) {
            // ignore
        }
    }

    @JvmStatic
    fun reportGpInAppMessagingStart(result: IapResult) {
        val params = JSONObject()

        params.addResultParams(result)
        report("pipo_iap_gp_in_app_messaging_start", params)
    }

    @JvmStatic
    fun reportGpInAppMessagingEnd(code: Int, duration: Long) {
        val params = JSONObject()

        // The code is sent as a string, matching the string codes written by addResultParams.
        params.addField("code", code.toString())
        params.addField("duration", duration)
        report("pipo_iap_gp_in_app_messaging_end", params)
    }

    // 打点购买前获取GP SKU的结果
    @JvmStatic
    fun reportObtainSkuBeforePurchase(result: IapResult?, productId: String) {
        val params = JSONObject()
        // A null result is reported as success, with the same three values addResultParams writes
        // for a successful result.
        if (result == null) {
            params.addField("result", "1")
            params.addField("code", "0")
            params.addField("error_msg", "")
        } else {
            params.addResultParams(result)
        }
        params.addField("channel_sku_id", productId)
        report("pipo_iap_obtain_sku_before_purchase", params)
    }

    @JvmStatic
    fun reportNetwork(params: JSONObject) {
        // Only Error is caught here; an Exception from the logger reaches the caller.
        try {
            report("pipo_iap_network", params)
        }catch (e: Error){
            //ignore
        }
    }

    fun reportQueryTransactionStart(productId: String, riskinfo: String, traceId: String) {
        val params = JSONObject()
        try {
            params.addField("channel_sku_id", productId)
            params.addField("riskinfo", riskinfo)
            params.addField("trace_id", traceId)
            // The merchant id comes from the merchant config rather than from an order, falling
            // back to an empty string. An exception here skips the remaining fields, but the event
            // is still reported.
            params.addField("merchant_id", PaymentContext.getInstance()?.getConfigService()?.getMerchantConfig()?.merchantId ?: "")
        } catch (e: Exception) {
            //ignore
        }
        report("pipo_iap_query_transaction_start", params)
    }

    fun reportQueryTransactionEnd(
        channelOrderId: String,
        productId: String,
        riskinfo: String,
        result: IapResult,
        duration: Long,
        traceId: String
    ) {
        val params = JSONObject()
        // Each field write is inside the try, so an exception leaves out the later fields while
        // the event itself is still sent.
        try {
            params.addField("channel_order_id", channelOrderId)
            params.addField("channel_sku_id", productId)
            params.addField("riskinfo", riskinfo)
            params.addResultParams(result)
            params.addField("duration", duration)
            params.addField("trace_id", traceId)
            params.addField("merchant_id", PaymentContext.getInstance()?.getConfigService()?.getMerchantConfig()?.merchantId ?: "")
        } catch (e: Exception) {
            //ignore
        }
        report("pipo_iap_query_transaction_end", params)
    }
}
