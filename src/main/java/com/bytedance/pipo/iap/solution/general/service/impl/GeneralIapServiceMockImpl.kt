/*
 * Stands in for a GeneralIapService that has no working payment channel. Almost every member has
 * an empty body or returns a fixed default, so no callback or listener passed in is ever invoked
 * and no observer is kept. Queries report no support, no initialization and version UNKNOWN, and
 * riskInfo is always empty. Two members differ: the PayRequest overload of launchIapPay runs the
 * interface's own default body, and the nullable queryProductDetailsCacheFirst unwraps its flag
 * and forwards it to the non-null overload, which then does nothing.
 */
package com.bytedance.pipo.iap.solution.general.service.impl

import android.app.Activity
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
import java.util.HashMap

/**
 * IapService mock impl: every call does nothing and returns a default value.
 */
class GeneralIapServiceMockImpl : GeneralIapService {
    /**
     * Reported as UNKNOWN whatever version was passed to init, because init stores nothing.
     */
    override val version: IapVersion
        get() = IapVersion.UNKNOWN

    /**
     * A new empty HashMap is created on every read, so no instance is ever shared between callers.
     */
    override val riskInfo: Map<String, String>
        get() = HashMap<String, String>()

    /**
     * The callback is never called, so a caller waiting for a product result gets no answer.
     */
    override fun queryProductDetailsCacheFirst(
        paymentMethod: IapPaymentMethod,
        productId: String,
        isSubscription: Boolean,
        callback: QueryAbsIapProductCallback
    ) {
    }

    override fun showInAppMessages(
        paymentMethod: IapPaymentMethod,
        activity: Activity,
        callback: ChannelInAppMessageCallback
    ): IapResult {
        // The result is a default-constructed IapResult; the callback is not invoked and no
        // message is shown.
        return IapResult()
    }

    /**
     * Nothing is stored here, so hasInitialized still returns false after this call.
     */
    override fun init(configuration: PaymentConfig, version: IapVersion) {}

    /**
     * The JSON parameters are not parsed, and iapEventListener receives no event.
     */
    override fun launchIapPay(
        activity: Activity,
        paymentMethod: IapPaymentMethod,
        paramsJson: String,
        iapEventListener: IapEventListener?
    ) {
    }

    override fun launchIapPay(
        activity: Activity,
        method: IapPaymentMethod,
        request: PayRequest,
        eventListener: IapEventListener?
    ) {
        // Unlike the other members, this overload defers to the default body declared in
        // GeneralIapService, so its behaviour follows that interface rather than this class.
        super<GeneralIapService>.launchIapPay(activity, method, request, eventListener)
    }

    override fun queryProductDetails(
        paymentMethod: IapPaymentMethod,
        productIds: List<String>,
        isSubscription: Boolean,
        callback: QueryProductDetailsCallback
    ) {
    }

    override fun querySubscriptionProducts(
        paymentMethod: IapPaymentMethod,
        callback: QuerySubscriptionProductsCallback
    ) {
    }

    /**
     * queryUnAckOrderListener is never called back, so no unacknowledged order is ever reported.
     */
    override fun queryUnAckOrder(
        iapPaymentMethod: IapPaymentMethod,
        queryUnAckOrderListener: IapResultListener
    ) {
    }

    override fun continueUnAckOrder(
        paymentMethod: IapPaymentMethod,
        iapChannelOrderData: AbsIapChannelOrderData,
        extraPayload: String?
    ) {
    }

    /**
     * consumeFinishedListener never hears back, so a consume is never confirmed.
     */
    override fun consumeProduct(
        iapPaymentMethod: IapPaymentMethod,
        subscription: Boolean,
        channelToken: String,
        consumeFinishedListener: ConsumeIapProductListener
    ) {
    }

    /**
     * Observers are not stored, so no event ever reaches them and removeIapObserver has nothing to
     * drop.
     */
    override fun addIapObserver(iapObserver: IapEventListener) {}

    override fun removeIapObserver(iapObserver: IapEventListener) {}

    override fun hasInitialized(): Boolean {
        // This returns false in every case, including after init.
        return false
    }

    override fun isSupportIapChannel(paymentMethod: IapPaymentMethod): Boolean {
        // This returns false for every payment method.
        return false
    }

    override fun getChannelUserId(
        iapPaymentMethod: IapPaymentMethod,
        queryChannelUserIdListener: QueryChannelUserIdListener
    ) {
    }

    override fun jumpToNotExpiredSubscriptionManagerPage(
        paymentMethod: IapPaymentMethod,
        productId: String,
        packageName: String
    ) {
    }

    override fun jumpToSubscriptionManagerPage(paymentMethod: IapPaymentMethod) {
    }

    override fun onAppResume() {
    }

    override fun setProductInterceptor(interceptor: ProductInterceptor) {
    }

    override fun queryProductDetailsCacheFirst(
        paymentMethod: IapPaymentMethod, productId: String,
        isSubscription: Boolean?, callback: QueryAbsIapProductCallback
    ) {
        // The !! throws NullPointerException for a null isSubscription. Otherwise the argument is
        // a non-null Boolean, so the call binds to the Boolean overload above rather than back to
        // this one, and ends in that empty body.
        queryProductDetailsCacheFirst(paymentMethod, productId, isSubscription!!, callback)
    }

    override fun isFeatureSupported(
        paymentMethod: IapPaymentMethod,
        feature: String
    ): Boolean {
        // No feature is ever reported as supported.
        return false
    }

    override fun queryPurchaseHistory(
        paymentMethod: IapPaymentMethod,
        params: QueryPurchaseHistoryParams,
        callback: QueryPurchaseHistoryCallback
    ) {
    }

    override fun queryPurchases(
        paymentMethod: IapPaymentMethod,
        params: QueryPurchasesParams,
        callback: QueryPurchasesCallback
    ) {
    }

    override fun getChannelConfigAsync(
        paymentMethod: IapPaymentMethod,
        params: GetChannelConfigParams,
        callback: GetChannelConfigCallback
    ) {
    }

    /**
     * The callback is never invoked, whatever queryReason is given.
     */
    override fun queryPurchaseByProductId(
        productId: String,
        isSubscription: Boolean,
        queryReason: QueryPurchaseReason,
        callback: QueryPurchaseByProductCallback,
    ) {
    }
}
