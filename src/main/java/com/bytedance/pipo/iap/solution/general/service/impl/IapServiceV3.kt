/*
 * Serves the V3 version of GeneralIapService by forwarding each call to the iapExternalService
 * held by PaymentServiceManager, which is looked up again on every call rather than cached. init
 * must run first: it installs the PaymentConfig into the shared PaymentContext, initializes that
 * context and then the external service. Only the two launchIapPay overloads catch exceptions;
 * dealWithPayException turns them into an error IapResult that is reported globally and passed to
 * the event listener. All other calls let exceptions from the external service reach the caller.
 */
package com.bytedance.pipo.iap.solution.general.service.impl

import android.app.Activity
import com.bytedance.pipo.iap.common.ability.AbilityHub
import com.bytedance.pipo.iap.common.ability.PayRequest
import com.bytedance.pipo.iap.common.ability.IapResult
import com.bytedance.pipo.iap.common.ability.interfaze.IapEventListener
import com.bytedance.pipo.iap.listenter.IapResultListener
import com.bytedance.pipo.iap.listenter.QueryChannelUserIdListener
import com.bytedance.pipo.iap.model.AbsIapChannelOrderData
import com.bytedance.pipo.iap.model.IapPaymentMethod
import com.bytedance.pipo.iap.solution.general.enums.IapVersion
import com.bytedance.pipo.iap.solution.general.service.GeneralIapService
import com.bytedance.pipo.payment.common.lib.callback.ProductInterceptor
import com.bytedance.pipo.payment.common.lib.configuration.PaymentConfig
import com.bytedance.pipo.payment.common.lib.support.PaymentContext
import com.bytedance.pipo.service.manager.PaymentServiceManager
import com.bytedance.pipo.service.manager.iap.ChannelInAppMessageCallback
import com.bytedance.pipo.service.manager.iap.GetChannelConfigCallback
import com.bytedance.pipo.service.manager.iap.GetChannelConfigParams
import com.bytedance.pipo.service.manager.iap.QueryAbsIapProductCallback
import com.bytedance.pipo.service.manager.iap.QueryProductDetailsCallback
import com.bytedance.pipo.service.manager.iap.QueryPurchaseByProductCallback
import com.bytedance.pipo.service.manager.iap.QueryPurchaseHistoryCallback
import com.bytedance.pipo.service.manager.iap.QueryPurchaseHistoryParams
import com.bytedance.pipo.service.manager.iap.QueryPurchaseReason
import com.bytedance.pipo.service.manager.iap.QueryPurchasesCallback
import com.bytedance.pipo.service.manager.iap.QueryPurchasesParams
import com.bytedance.pipo.service.manager.iap.QuerySubscriptionProductsCallback
import com.bytedance.pipo.service.manager.iap.google.ConsumeIapProductListener

/**
 * Holds no state of its own; all state lives in PaymentContext and in the external service.
 */
class IapServiceV3 : GeneralIapService {
    override fun queryProductDetailsCacheFirst(
        paymentMethod: IapPaymentMethod, productId: String,
        isSubscription: Boolean?, callback: QueryAbsIapProductCallback
    ) {
        // The !! throws NullPointerException for a null isSubscription. Otherwise the non-null
        // Boolean makes this bind to the Boolean overload further down instead of recursing into
        // this one.
        queryProductDetailsCacheFirst(paymentMethod, productId, isSubscription!!, callback)
    }

    /**
     * Stores the configuration, initializes the payment context and then the external IAP service.
     */
    override fun init(
        configuration: PaymentConfig,
        version: IapVersion
    ) {
        // Keep this order: the context is initialized only once it holds this configuration, and
        // the external service only after the context.
        PaymentContext.get().configManager.config = configuration
        PaymentContext.get().init()
        PaymentServiceManager.get().iapExternalService.init()
    }

    /**
     * Always V3 for this implementation.
     */
    override val version: IapVersion
        get() = IapVersion.V3

    override fun launchIapPay(
        activity: Activity,
        paymentMethod: IapPaymentMethod,
        paramsJson: String,
        iapEventListener: IapEventListener?
    ) {
        try {
            // Building the request sits inside the try, so a failure in setParams or build goes
            // through dealWithPayException just like a launch failure, instead of reaching the
            // caller.
            val request = PayRequest.Builder().setParams(paramsJson).build()
            PaymentServiceManager.get().iapExternalService.launchIapPay(
                activity,
                paymentMethod,
                request,
                iapEventListener
            )
        } catch (e: Exception) {
            dealWithPayException(e, iapEventListener)
        }
    }

    override fun launchIapPay(
        activity: Activity,
        paymentMethod: IapPaymentMethod,
        request: PayRequest,
        eventListener: IapEventListener?
    ) {
        // This works like the JSON overload, except that the caller supplies a built PayRequest.
        // Only Exception subclasses are caught, so an Error still propagates.
        try {
            PaymentServiceManager.get().iapExternalService.launchIapPay(
                activity,
                paymentMethod,
                request,
                eventListener
            )
        } catch (e: Exception) {
            dealWithPayException(e, eventListener)
        }
    }

    /**
     * Turns an exception thrown while launching a payment into an error [IapResult]
     * and hands it to the global reporter and to [eventListener].
     */
    private fun dealWithPayException(
        e: Exception,
        eventListener: IapEventListener?
    ) {
        // Only the top frame is used, which is where the exception was thrown.
        val stackTrace: Array<StackTraceElement> = e.stackTrace
        val allMessage: String
        if (stackTrace.isNotEmpty()) {
            val sb = StringBuilder()
            val error = stackTrace[0]
            allMessage = sb.append(e.message).append(": ").append(
                error.fileName
            ).append(":").append(error.lineNumber).toString()

        } else {
            // When there are no frames, a null message becomes an empty string instead of "null".
            allMessage = e.message ?: ""
        }
        // Every launch exception gets the same code, 219, so only the message tells one failure
        // from another.
        val errorResult =
            IapResult(
                219,
                allMessage
            )
        // The error is reported before the listener is told, and it is reported even when no
        // listener was passed. The first argument is null here, as it is for the listener below.
        AbilityHub.get().reporter.report(
            null,
            errorResult
        )
        // With a null listener, the error is only reported.
        if (eventListener != null) {
            eventListener.onEvent(null, errorResult);
        }
    }

    override fun queryProductDetails(
        paymentMethod: IapPaymentMethod,
        productIds: List<String>,
        isSubscription: Boolean,
        callback: QueryProductDetailsCallback
    ) {
        // This is plain delegation; exceptions from the external service are not caught here,
        // unlike in launchIapPay.
        PaymentServiceManager.get().iapExternalService.queryProductDetails(
            paymentMethod,
            productIds,
            isSubscription,
            callback
        )
    }

    override fun querySubscriptionProducts(
        paymentMethod: IapPaymentMethod,
        callback: QuerySubscriptionProductsCallback
    ) {
        PaymentServiceManager.get().iapExternalService.querySubscriptionProducts(
            paymentMethod,
            callback
        )
    }


    override fun queryUnAckOrder(
        iapPaymentMethod: IapPaymentMethod,
        queryUnAckOrderListener: IapResultListener
    ) {
        PaymentServiceManager.get().iapExternalService.queryUnAckOrder(
            iapPaymentMethod,
            queryUnAckOrderListener
        )
    }

    override fun continueUnAckOrder(
        paymentMethod: IapPaymentMethod,
        iapChannelOrderData: AbsIapChannelOrderData,
        extraPayload: String?
    ) {
        PaymentServiceManager.get().iapExternalService.continueUnAckOrder(
            paymentMethod,
            iapChannelOrderData,
            extraPayload
        )
    }

    override fun consumeProduct(
        iapPaymentMethod: IapPaymentMethod,
        subscription: Boolean,
        channelToken: String,
        consumeFinishedListener: ConsumeIapProductListener
    ) {
        PaymentServiceManager.get().iapExternalService.consumeProduct(
            iapPaymentMethod,
            subscription,
            channelToken,
            consumeFinishedListener
        )
    }

    /**
     * This class keeps no observer list of its own; registration lives entirely in the external
     * service.
     */
    override fun addIapObserver(iapObserver: IapEventListener) {
        PaymentServiceManager.get().iapExternalService.addIapObserver(iapObserver)
    }

    override fun removeIapObserver(iapObserver: IapEventListener) {
        PaymentServiceManager.get().iapExternalService.removeIapObserver(iapObserver)
    }

    override fun hasInitialized(): Boolean {
        // Answered by the external service, since this class keeps no initialization flag of its
        // own.
        return  PaymentServiceManager.get().iapExternalService.hasInitialized()
    }

    override fun isSupportIapChannel(paymentMethod: IapPaymentMethod): Boolean {
        return  PaymentServiceManager.get().iapExternalService.isSupportIapChannel(paymentMethod)
    }

    override fun getChannelUserId(
        iapPaymentMethod: IapPaymentMethod,
        queryChannelUserIdListener: QueryChannelUserIdListener
    ) {
        PaymentServiceManager.get().iapExternalService.getChannelUserId(
            iapPaymentMethod,
            queryChannelUserIdListener
        )
    }

    override fun jumpToNotExpiredSubscriptionManagerPage(
        paymentMethod: IapPaymentMethod,
        productId: String,
        packageName: String
    ) {
        PaymentServiceManager.get().iapExternalService.jumpToNotExpiredSubscriptionManagerPage(
            paymentMethod,
            productId,
            packageName
        )
    }

    override fun jumpToSubscriptionManagerPage(paymentMethod: IapPaymentMethod) {
        PaymentServiceManager.get().iapExternalService.jumpToSubscriptionManagerPage(paymentMethod)
    }

    override fun onAppResume() {
        PaymentServiceManager.get().iapExternalService.onAppResume()
    }

    override fun setProductInterceptor(interceptor: ProductInterceptor) {
        PaymentServiceManager.get().iapExternalService.setProductInterceptor(interceptor)
    }

    override fun queryProductDetailsCacheFirst(
        paymentMethod: IapPaymentMethod,
        productId: String,
        isSubscription: Boolean,
        callback: QueryAbsIapProductCallback
    ) {
        // This is the overload that the nullable variant above forwards to.
        PaymentServiceManager.get().iapExternalService.queryProductDetailsCacheFirst(
            paymentMethod,
            productId,
            isSubscription,
            callback
        )
    }

    override fun isFeatureSupported(
        paymentMethod: IapPaymentMethod,
        feature: String
    ): Boolean {
        return PaymentServiceManager.get().iapExternalService.isFeatureSupported(
            paymentMethod,
            feature
        )
    }

    /**
     * Read through on each access, so the value is whatever the external service holds at that
     * moment.
     */
    override val riskInfo: Map<String, String>
        get() = PaymentServiceManager.get().iapExternalService.riskInfo

    override fun queryPurchaseHistory(
        paymentMethod: IapPaymentMethod,
        params: QueryPurchaseHistoryParams,
        callback: QueryPurchaseHistoryCallback
    ) {
        PaymentServiceManager.get().iapExternalService.queryPurchaseHistory(
            paymentMethod,
            params,
            callback
        )
    }

    override fun queryPurchases(
        paymentMethod: IapPaymentMethod,
        params: QueryPurchasesParams,
        callback: QueryPurchasesCallback
    ) {
        PaymentServiceManager.get().iapExternalService.queryPurchases(paymentMethod, params, callback)
    }

    override fun getChannelConfigAsync(
        paymentMethod: IapPaymentMethod,
        params: GetChannelConfigParams,
        callback: GetChannelConfigCallback
    ) {
        PaymentServiceManager.get().iapExternalService.getChannelConfigAsync(
            paymentMethod, params, callback
        )
    }

    override fun showInAppMessages(
        paymentMethod: IapPaymentMethod,
        activity: Activity,
        callback: ChannelInAppMessageCallback
    ): IapResult {
        // The IapResult comes straight from the external service rather than being built here.
        return PaymentServiceManager.get().iapExternalService.showInAppMessages(
            paymentMethod,
            activity,
            callback
        )
    }

    override fun queryPurchaseByProductId(
        productId: String,
        isSubscription: Boolean,
        queryReason: QueryPurchaseReason,
        callback: QueryPurchaseByProductCallback,
    ) {
        // Unlike the other queries, this one takes no IapPaymentMethod and passes only the product
        // and the reason.
        PaymentServiceManager.get().iapExternalService.queryPurchaseByProductId(
            productId,
            isSubscription,
            queryReason,
            callback
        )
    }
}
