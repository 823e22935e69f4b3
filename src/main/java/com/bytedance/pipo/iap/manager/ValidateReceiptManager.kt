/*
 * Drives server-side validation of one purchase receipt, retrying with growing delays until the
 * server gives a final status, the attempt limit is reached, or an overall timeout fires.
 * startValidate stores the caller's callback, sends the first request and arms the timeout.
 * Replies reach validateCallback, which either finishes or hands off to scheduleRetryOrFinish.
 * That method posts retry messages to a main-looper handler, which calls validateReceipt again.
 * finishValidateCallback hands the callback out at most once, so whichever of success, final
 * failure or timeout comes first is the only outcome delivered.
 */
package com.bytedance.pipo.iap.manager

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.bytedance.pipo.iap.common.ability.AbilityHub
import com.bytedance.pipo.iap.common.ability.IapResult
import com.bytedance.pipo.iap.common.ability.model.api.entity.BaseResponse
import com.bytedance.pipo.iap.common.ability.model.api.entity.ValidateReceiptData
import com.bytedance.pipo.iap.common.ability.model.api.entity.ValidateReceiptInfo
import com.bytedance.pipo.iap.common.ability.model.api.entity.ValidateReceiptRequest
import com.bytedance.pipo.iap.common.ability.model.api.entity.VerifyStatus
import com.bytedance.pipo.iap.model.AbsResult
import com.bytedance.pipo.iap.state.nomal.ValidateReceiptState.ValidateReceiptCallback
import com.bytedance.pipo.payment.common.lib.callback.ResultCallback
import com.bytedance.pipo.payment.common.lib.support.PaymentContext

class ValidateReceiptManager(
    private val info: ValidateReceiptInfo,
    private val host: String? = null
) {
    companion object {
        private const val MAX_RETRY_COUNT = 8
    }

    /**
     * Cleared under the lock once a result is delivered; volatile so the unlocked null checks here
     * and in scheduleRetryOrFinish see that clearing from any thread.
     */
    @Volatile
    private var callback: ValidateReceiptCallback? = null
    private val tag: String = ValidateReceiptManager::class.java.simpleName
    /**
     * One-based number of the current attempt; it is reported to the callback and drives both the
     * retry delay and the attempt limit.
     */
    private var validateCount = 1
    private val maxRetryCount: Int = MAX_RETRY_COUNT
    private val handler: ValidateHandler = ValidateHandler(this)
    private var validateCallback: ResultCallback<BaseResponse<ValidateReceiptData>> =
        object :
            ResultCallback<BaseResponse<ValidateReceiptData>>() {
            override fun onSuccess(response: BaseResponse<ValidateReceiptData>) {
                PaymentContext.instance.logger.debug(
                    tag,
                    "errorCode:" + response.data?.errorCode + ", errorMessage is:" + response.data?.errorMessage + ", verifyStatus is:" + response.data?.verifyStatus
                )

                // A missing or empty status is treated as UNKNOWN, so a reply without a status is
                // retried rather than finished.
                var verifyStatus: String? = VerifyStatus.UNKNOWN.name
                if (!(response.data?.verifyStatus.isNullOrEmpty())) {
                    verifyStatus = response.data?.verifyStatus
                }
                val result = IapResult(
                    214,
                    response.data?.errorCode,
                    response.data?.errorMessage
                ).setVerifyStatus(verifyStatus)

                when (verifyStatus) {
                    VerifyStatus.SUCCESS.name -> {
                        PaymentContext.instance.logger.info(
                            tag,
                            "$tag: validate success, validate count: $validateCount"
                        )
                        // Passing MSG_TIMEOUT cancels the pending timeout once success is
                        // delivered.
                        finishValidateCallback(
                            true,
                            ValidateHandler.MSG_TIMEOUT,
                            IapResult(),
                            response.data?.merchantUserId,
                            response.data?.pipoTradeOrderId
                        )
                    }
                    // UNKNOWN and DIRECT_RETRY are retryable; any other non-success status ends
                    // validation as a failure at once.
                    VerifyStatus.UNKNOWN.name,
                    VerifyStatus.DIRECT_RETRY.name ->
                        scheduleRetryOrFinish(result, true)
                    else ->
                        scheduleRetryOrFinish(result, false)
                }
            }

            override fun onFailed(result: AbsResult) {
                val iapResult = IapResult.fromResult(result)
                    .setVerifyStatus(VerifyStatus.UNKNOWN.name)
                scheduleRetryOrFinish(iapResult, true)
            }
        }

    fun startValidate(callback: ValidateReceiptCallback) {
        PaymentContext.instance.logger.info(
            tag,
            "ValidateReceiptManager: start validate receipt"
        )
        this.callback = callback
        validateReceipt()
        // The timeout is armed once and covers every retry; if it fires first, the handler
        // delivers a timeout failure.
        handler.sendEmptyMessageDelayed(ValidateHandler.MSG_TIMEOUT, PaymentContext.instance.timing.validateTimeout)
    }

    private fun validateReceipt() {
        PaymentContext.instance.logger.info(
            tag,
            "ValidateReceiptManager: begin validate receipt, validate count:$validateCount"
        )
        handler.removeMessages(ValidateHandler.MSG_RETRY)
        // Filtered SKUs go straight to the retry path without asking the server
        if (shouldSkipValidate()) {
            // Skipped attempts still count toward the limit, so with no server call the loop ends
            // after the maximum attempts or at the timeout.
            val result =
                IapResult().setDetailCode(214)
                    .setVerifyStatus(VerifyStatus.DIRECT_RETRY.name)
            scheduleRetryOrFinish(result, true)
            return
        }
        val request = ValidateReceiptRequest(info)

        request.merchantId = request.info.merchantId
        AbilityHub.instance.network.validateReceipt(
            host, request,
            validateCallback
        )
    }


    /**
     * With MAX_RETRY_COUNT 8, attempts 1 to 7 each schedule the next after 1, 2, 3, 4, 5, 5 and 5
     * seconds, and a retryable result from attempt 8 finishes as failure: eight requests with 25
     * seconds of waiting, unless the timeout fires first.
     */
    private fun scheduleRetryOrFinish(result: IapResult, shouldRetry: Boolean) {
        if (!shouldRetry || validateCount >= maxRetryCount) {
            val reason =
                if (!shouldRetry) "ValidateReceiptManager: validate receipt fail and can't retry"
                else "ValidateReceiptManager: validate receipt validate count is greater than maxRetryCount."
            PaymentContext.instance.logger.warn(tag, reason)
            finishValidateCallback(false, ValidateHandler.MSG_TIMEOUT, result)
        } else if (callback != null) {
            val delaySeconds = getRetryDelay(validateCount)
            validateCount++
            PaymentContext.instance.logger.debug(
                tag, "ValidateReceiptManager: prepare delay " +
                        "${delaySeconds}s retry validate receipt."
            )
            handler.sendEmptyMessageDelayed(ValidateHandler.MSG_RETRY, delaySeconds * 1000)
        }
    }

    private fun getRetryDelay(retry: Int): Long {
        val safeRetry = retry.toLong()
        // The delay in seconds is the attempt number clamped to 1..5: attempt 3 waits 3 s and
        // attempt 6 waits 5 s.
        val delay = safeRetry.coerceAtLeast(1L).coerceAtMost(5L)
        return delay
    }

    /**
     * msg names the pending message to cancel: reply paths cancel the timeout, and the timeout
     * path cancels any queued retry.
     */
    fun finishValidateCallback(
        success: Boolean, msg: Int, iapResult: IapResult = IapResult(),
        merchantUserId: String? = null, pipoTradeOrderId: String? = null
    ) {
        var runValidateCallback: ValidateReceiptCallback? = null
        if (callback != null) {
            // Check, lock, check again, then null the field, so when finishers race only one of
            // them gets the callback and the rest just cancel their message.
            synchronized(this) {
                if (callback != null) {
                    runValidateCallback = callback
                    callback = null
                }
            }
        }
        handler.removeMessages(msg)
        runValidateCallback?.let {
            PaymentContext.instance.logger.debug(
                tag, "finishValidateCallback $success ${iapResult.detailCode}"
            )
            if (success) {
                it.onSuccess(merchantUserId, pipoTradeOrderId, validateCount)
            } else {
                it.onFailure(iapResult, validateCount)
            }
        }
    }

    private fun shouldSkipValidate(): Boolean {
        if (PaymentContext.instance.services.isReady) {
            // Only consulted once services are ready; with no filter configured, the receipt is
            // validated normally.
            return PaymentContext.instance.services.config.skuFilter?.accepts(info.channelSkuId)
                ?: false
        }
        return false
    }

    private class ValidateHandler(private val manager: ValidateReceiptManager) :
        Handler(Looper.getMainLooper()) {

        companion object {
            const val MSG_RETRY = 1
            const val MSG_TIMEOUT = 2
        }

        /**
         * Runs on the main looper, so retries and the timeout are handled on the main thread one
         * at a time.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MSG_RETRY) {
                manager.validateReceipt()
                return
            }
            if (msg.what == MSG_TIMEOUT) {
                PaymentContext.instance.logger.warn(
                    "ValidateReceiptManager",
                    "validate timeout"
                )
                // A timeout is reported as a failure with UNKNOWN status, and MSG_RETRY is passed
                // so a queued retry does not fire after the result.
                val result = IapResult(
                    214,
                    2142,
                    "validate timeout"
                ).setVerifyStatus(VerifyStatus.UNKNOWN.name)
                manager.finishValidateCallback(false, MSG_RETRY, result)
            }
        }
    }
}
