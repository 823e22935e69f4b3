/*
 * Runs the purchase once the server has created an order. The response's encrypted data is
 * decrypted into the parameter string that the general IAP solution launches a Google Play pay
 * with. Every outcome reaches the caller as a RocketPayResult through onSuccess or onFailed, and
 * V4Pay.isPaying is cleared before that.
 */
package com.bytedance.ttgame.channel.adapter.v4

import android.app.Activity
import com.bytedance.pipo.game.ErrorMapper
import com.bytedance.pipo.game.api.PayError
import com.bytedance.pipo.iap.common.ability.IapResult
import com.bytedance.pipo.iap.common.ability.interfaze.IapEventListener
import com.bytedance.pipo.iap.common.ability.model.OrderData
import com.bytedance.pipo.iap.model.IapPaymentMethod
import com.bytedance.pipo.iap.solution.general.GeneralIapSolution
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.rocketapi.pay.IPayCallback
import com.bytedance.ttgame.rocketapi.pay.RocketPayInfo
import com.bytedance.ttgame.rocketapi.pay.RocketPayResult
import gsdk.impl.pay.toutiao.NetworkErrorParser

/**
 * The server's order (its decrypted data holds order_id and the trade's pipo_context) is bought
 * through the payment core. The pay lock is released on every end: a failed order, a failed launch
 * and the order's final result.
 */
internal class PayCreateOrderCallback(
        private val payInfo: RocketPayInfo,
        private val purchaseId: String,
        private val callback: IPayCallback<RocketPayResult>?,
        private val activity: Activity?
) : Callback<V4Response> {

    override fun onFailure(call: Call<V4Response>, t: Throwable) {
        // The network parser's error is used when it gives one. Otherwise the throwable's message
        // is mapped from code -393001 by ErrorMapper; a missing request URL is passed as an empty
        // string.
        val error = NetworkErrorParser.parse(activity, call.request()?.url ?: "", t) ?: ErrorMapper.map(PayError(-393001, t.message))
        fail(GSDKError(error.errorCode(), error.errorMessage(), error.extraErrorCode(), error.extraErrorMessage()))
    }

    override fun onResponse(call: Call<V4Response>?, response: SsResponse<V4Response>?) {
        val body = response?.body()
        val params = body?.data?.let { V4Pay.payService.decodeAndDecrypt(it) }?.let { String(it) }
        // Any of these fails the pay with -397000: a code other than 0 (a missing body counts
        // too), data that is absent or does not decrypt, or no activity to launch from. The
        // server's code, or -1 without one, becomes the extra code.
        if (body?.code != 0 || params == null || activity == null) {
            fail(GSDKError(-397000, body?.msg ?: "", body?.code ?: -1, "create order error from server. logid=${body?.log_id}"))
            return
        }
        GeneralIapSolution.iapService().launchIapPay(activity, IapPaymentMethod.GOOGLE, params, object : IapEventListener {
            // All three callbacks end the pay through finish. This flag lets only the first of
            // them release the lock and answer the caller, and later calls are ignored.
            private var done = false

            override fun onOrderError(order: OrderData?, result: IapResult) = finish(order, result)

            override fun onEvent(order: OrderData?, result: IapResult) = finish(order, result)

            override fun reportPurchaseResult(order: OrderData?, result: IapResult) = finish(order, result)

            private fun finish(order: OrderData?, result: IapResult) {
                if (done) return
                done = true
                V4Pay.isPaying = false
                val payResult = RocketPayResult()
                payResult.gameOrderId = order?.orderId
                // Order fields may be null: the product id falls back to the pay info's, while the
                // order id and the channel order id stay null.
                payResult.gameProductId = order?.productId ?: payInfo.productId
                payResult.outSideOrderId = order?.absIapChannelOrderData?.channelOrderId
                if (result.isSuccess) {
                    payResult.gsdkError = GSDKError(0, "pay success.")
                    callback?.onSuccess(payResult)
                } else {
                    // A failure keeps the channel's own code and message as the extra fields,
                    // beside the GSDK code and message that ErrorMapper gives.
                    val error = ErrorMapper.map(result.code, result.message)
                    payResult.gsdkError = GSDKError(error.code, error.message, result.code, result.message)
                    callback?.onFailed(payResult)
                }
            }
        })
    }

    /**
     * Also used before any purchase starts, so its result carries only the product id and the
     * error, with no order ids.
     */
    private fun fail(error: GSDKError) {
        V4Pay.isPaying = false
        V4Pay.glog?.d(V4Pay.TAG, "pay $purchaseId failed: $error")
        callback?.onFailed(RocketPayResult().apply {
            gameProductId = payInfo.productId
            gsdkError = error
        })
    }
}
