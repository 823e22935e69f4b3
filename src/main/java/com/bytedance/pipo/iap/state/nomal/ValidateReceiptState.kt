/*
 * Builds a receipt-validation request from an order, sends it through ValidateReceiptManager, and
 * routes the outcome through the inner callback. setOrderData is the entry point. It stamps the
 * pay state and fills ValidateReceiptInfo from the order, global config, risk parameters and a
 * verify scene. Then it either fails early, when no account can be identified, or starts
 * validation. The monitor created there is handed to the callback, so every start event is paired
 * with an end event on both the early-failure and the network paths. On success the order is
 * updated and passed to the next state, or completed with code 0 when there is none; on failure
 * the state completes with the failure result.
 */
package com.bytedance.pipo.iap.state.nomal

import com.bytedance.pipo.iap.common.ability.IapResult
import com.bytedance.pipo.iap.common.ability.enums.PayState
import com.bytedance.pipo.iap.common.ability.model.OrderData
import com.bytedance.pipo.iap.common.ability.model.PIPOContextHelper
import com.bytedance.pipo.iap.common.ability.model.api.entity.ValidateReceiptInfo
import com.bytedance.pipo.iap.common.ability.model.api.entity.VerifyScene
import com.bytedance.pipo.iap.common.ability.model.api.entity.VerifyStatus
import com.bytedance.pipo.iap.common.ability.model.enums.PayType
import com.bytedance.pipo.iap.common.ability.state.PayStateHandler
import com.bytedance.pipo.iap.common.ability.support.service.InternalService
import com.bytedance.pipo.iap.common.ability.util.CommonParams
import com.bytedance.pipo.iap.manager.ValidateReceiptManager
import com.bytedance.pipo.iap.monitor.ValidateReceiptMonitor
import com.bytedance.pipo.payment.common.lib.support.PaymentContext
import com.bytedance.pipo.service.manager.PaymentServiceManager
import org.json.JSONObject

open class ValidateReceiptState constructor(
        internalService: InternalService
) : PayStateHandler(internalService) {
    private val tag: String = ValidateReceiptState::class.java.simpleName
    /**
     * Open so subclasses can substitute their own log tag; all logging in this class goes through
     * getTag rather than the field.
     */
    open fun getTag(): String {
        return tag
    }
    override fun getPayState(): PayState {
        return PayState.ValidateReceipt
    }
    override fun setOrderData(orderData: OrderData) {
        // Runs first because the helpers below read the inherited orderData property, not the
        // parameter.
        super.setOrderData(orderData)
        // A null or empty order uid falls back to the configured user id provider.
        val merchantUserId = if (orderData.uid.isNullOrEmpty()) PaymentContext.getInstance().getConfig().getAccountConfig().userIdProvider.getUserId() else orderData.uid

        orderData.setPayState(getPayState())
        val validateReceiptInfo = ValidateReceiptInfo()
        validateReceiptInfo.merchantId = orderData.merchantId
        validateReceiptInfo.merchantUserId = merchantUserId
        val pipoContextMap = PIPOContextHelper.toMap(orderData.pipoContext)
        // With a product present, the context map gains GP_skuTokenInfo as a JSON string;
        // JSONObject.put drops a key whose value is null, so a missing token is simply absent from
        // that string.
        orderData.absIapProduct?.let { product ->
            val skuTokenInfoJson = JSONObject().apply {
                put("SkuDetailsToken", product.gpSkuDetailsToken)
                put("OfferIdToken", product.gpOfferIdToken)
            }
            pipoContextMap["GP_skuTokenInfo"] = skuTokenInfoJson.toString()
        }
        validateReceiptInfo.pipoContext = pipoContextMap
        validateReceiptInfo.pipoTradeOrderId = orderData.orderId
        // The original and the current channel order id are both taken from the same
        // channelOrderId.
        validateReceiptInfo.originalChannelOrderId = orderData.absIapChannelOrderData?.channelOrderId
        validateReceiptInfo.channelOrderId = orderData.absIapChannelOrderData?.channelOrderId
        validateReceiptInfo.channelSkuId = orderData.absIapChannelOrderData?.productId
        validateReceiptInfo.channelToken = orderData.absIapChannelOrderData?.channelToken

        validateReceiptInfo.channelAppId = PaymentContext.getInstance().getConfig().getAppConfig().getAppId().toString()
        validateReceiptInfo.tradePlatform = orderData.iapPaymentMethod.channelName

        var riskInfoMap = buildRiskInfo()
        validateReceiptInfo.riskInfo = riskInfoMap
        validateReceiptInfo.deviceId = PaymentContext.getInstance().getConfig().getDeviceConfig().deviceId

        validateReceiptInfo.verifyScene = resolveVerifyScene()

        PaymentContext.getInstance().getLogger().info(getTag(), getTag() + " : validate receipt , productId:" + orderData.productId)
        val monitor = ValidateReceiptMonitor(orderData)
        // The start event is recorded before the account check, so the early rejection below still
        // reports an end event through its callback.
        monitor.onValidateStart()
        if (rejectIfAccountMissing(validateReceiptInfo, monitor)) return

        ValidateReceiptManager(validateReceiptInfo, orderData.requestHost).startValidate(ValidateReceiptCallback(monitor))
    }

    // Fails the validation when neither a merchant user id nor an obfuscated account is available.
    private fun rejectIfAccountMissing(info: ValidateReceiptInfo, monitor: ValidateReceiptMonitor): Boolean {
        val needsFallback = info.merchantUserId.isNullOrEmpty()
                && orderData.absIapChannelOrderData?.obAccount.isNullOrEmpty()
        if (!needsFallback) return false

        // The UNKNOWN status is neither NONE_RETRY nor IGNORE, so onFailure also notifies the
        // restore-order service for this early rejection.
        val result = IapResult(
                214, 2141,
                "validate receipt begin fail, because merchantUserId is null or empty"
        ).setVerifyStatus(VerifyStatus.UNKNOWN.name)
        PaymentContext.getInstance().getLogger().error(getTag(), result.message)
        val callback = ValidateReceiptCallback(monitor)
        callback.onFailure(result)
        return true
    }

    /**
     * Copies the common params into a mutable map and adds scene keys; for an EXTRA order both
     * compensate_order_scene and replacement_order_scene carry the same scene name and
     * is_replacement_order is "1", otherwise only compensate_order_scene is added and the flag is
     * "0".
     */
    private fun buildRiskInfo(): Map<String, String> {
        val riskInfo = CommonParams.getCommonParams(orderData).toMutableMap()
        riskInfo["compensate_order_scene"] = orderData.extraScene.getSceneName()
        try {
            val isReplacementOrder = if (orderData.payType == PayType.EXTRA) "1" else "0"
            riskInfo["is_replacement_order"] = isReplacementOrder
            if (orderData.payType == PayType.EXTRA) {
                riskInfo["replacement_order_scene"] = orderData.extraScene.getSceneName()
            }
        } catch (e: Exception) {
        }
        // Side effect: asks the security service to report risk info for the receipt scene each
        // time a request is built.
        PaymentContext.getInstance().getSecurityService().reportRiskInfo("receipt")
        return riskInfo
    }

    /**
     * NORMAL when either the order's own request host or the globally configured host is
     * non-empty; UNKNOWN only when both are missing.
     */
    private fun resolveVerifyScene(): String {
        if (!orderData.requestHost.isNullOrEmpty()) {
            return VerifyScene.NORMAL.name
        }
        if (!PaymentContext.getInstance().getNetworkConfig().getHostInfo().getHost().isNullOrEmpty()) {
            return VerifyScene.NORMAL.name
        }
        return VerifyScene.UNKNOWN.name
    }

    /**
     * Chains states by calling setOrderData on the next handler with the same order, which starts
     * that handler's work; with no next state this one completes with code 0.
     */
    private fun moveToNextState() {
        val externalService = PaymentServiceManager.get().iapExternalService
        val nextState = externalService.getNextState(this)
        nextState?.let {
            PaymentContext.getInstance().getLogger().info(getTag(), "next state is $nextState")
            it.setOrderData(orderData)
        } ?: run {
            PaymentContext.getInstance().getLogger().info(getTag(), "next state is null")
            complete(IapResult(0))
        }
    }

    inner class ValidateReceiptCallback(private val monitor: ValidateReceiptMonitor) {
        fun onSuccess(uid: String?, orderId: String?, costTime: Int) {
            monitor.onValidateEnd(IapResult(0).setVerifyStatus(VerifyStatus.SUCCESS.name), costTime)
            // A null uid keeps the existing one, and an empty orderId keeps the current order id.
            uid?.let { orderData.uid = it }
            if (!orderId.isNullOrEmpty()) {
                orderData.orderId = orderId
            }
            orderData.setValidated(true)
            val originalChannelOrderId = orderData.absIapChannelOrderData?.channelOrderId
            val roService = PaymentServiceManager.get().googleIapExternalService.restoreGoogleOrderService
            // The restore-order service is told of success before the order moves on to the next
            // state.
            roService.onSuccessFinishedValidateReceipt(originalChannelOrderId)
            moveToNextState()
        }
        fun onFailure(result: IapResult, costTime: Int = 0) {
            val status = result.getVerifyStatus()
            monitor.onValidateEnd(result, costTime)

            // NONE_RETRY and IGNORE results skip the restore-order notification; every other
            // status, including UNKNOWN, triggers it.
            if (status != VerifyStatus.NONE_RETRY.name && status != VerifyStatus.IGNORE.name) {
                val originalChannelOrderId = orderData.absIapChannelOrderData?.channelOrderId
                val roService = PaymentServiceManager.get().googleIapExternalService.restoreGoogleOrderService
                roService.onFailedFinishedValidateReceipt(orderData.payType, originalChannelOrderId)
            }
            complete(result)
        }
    }
}
