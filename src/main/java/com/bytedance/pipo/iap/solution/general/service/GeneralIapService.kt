/*
 * Channel-agnostic in-app purchase API. Nearly every call takes the IapPaymentMethod that selects
 * the store. Queries answer through the callback or listener passed in, while hasInitialized,
 * isSupportIapChannel, isFeatureSupported and showInAppMessages answer directly.
 */
package com.bytedance.pipo.iap.solution.general.service

import android.app.Activity
import com.bytedance.pipo.iap.common.ability.IapResult
import com.bytedance.pipo.iap.common.ability.PayRequest
import com.bytedance.pipo.iap.common.ability.interfaze.IapEventListener
import com.bytedance.pipo.iap.listenter.IapResultListener
import com.bytedance.pipo.iap.listenter.QueryChannelUserIdListener
import com.bytedance.pipo.iap.model.AbsIapChannelOrderData
import com.bytedance.pipo.iap.model.IapPaymentMethod
import com.bytedance.pipo.iap.solution.general.enums.IapVersion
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

/**
 * In-app purchases for the host: init, purchases, products, unfinished orders and the channel's
 * pages and capabilities.
 */
interface GeneralIapService {
    val version: IapVersion
    val riskInfo: Map<String, String>

    fun init(configuration: PaymentConfig, version: IapVersion)

    /**
     * The purchase is described by a JSON string here, and iapEventListener may be null.
     */
    fun launchIapPay(activity: Activity, paymentMethod: IapPaymentMethod, paramsJson: String, iapEventListener: IapEventListener?)

    /**
     * This PayRequest overload has an empty default body, so an implementation that does not
     * override it ignores the call and never invokes eventListener.
     */
    fun launchIapPay(activity: Activity, method: IapPaymentMethod, request: PayRequest, eventListener: IapEventListener?) {
    }

    fun queryProductDetails(paymentMethod: IapPaymentMethod, productIds: List<String>, isSubscription: Boolean, callback: QueryProductDetailsCallback)

    fun queryProductDetailsCacheFirst(paymentMethod: IapPaymentMethod, productId: String, isSubscription: Boolean, callback: QueryAbsIapProductCallback)

    /**
     * Kotlin maps Boolean to a primitive and Boolean? to java.lang.Boolean. From Java, a boxed or
     * null argument therefore selects this overload, and a primitive boolean selects the one
     * above.
     */
    fun queryProductDetailsCacheFirst(paymentMethod: IapPaymentMethod, productId: String, isSubscription: Boolean?, callback: QueryAbsIapProductCallback)

    fun querySubscriptionProducts(paymentMethod: IapPaymentMethod, callback: QuerySubscriptionProductsCallback)

    fun queryUnAckOrder(iapPaymentMethod: IapPaymentMethod, queryUnAckOrderListener: IapResultListener)

    /**
     * The order is an AbsIapChannelOrderData, the same type queryUnAckOrder reports, and
     * extraPayload may be null.
     */
    fun continueUnAckOrder(paymentMethod: IapPaymentMethod, iapChannelOrderData: AbsIapChannelOrderData, extraPayload: String?)

    fun consumeProduct(iapPaymentMethod: IapPaymentMethod, subscription: Boolean, channelToken: String, consumeFinishedListener: ConsumeIapProductListener)

    fun addIapObserver(iapObserver: IapEventListener)

    fun removeIapObserver(iapObserver: IapEventListener)

    fun hasInitialized(): Boolean

    fun isSupportIapChannel(paymentMethod: IapPaymentMethod): Boolean

    /**
     * The id and name arrive through the listener, not as a return value.
     */
    fun getChannelUserId(iapPaymentMethod: IapPaymentMethod, queryChannelUserIdListener: QueryChannelUserIdListener)

    /**
     * Unlike jumpToSubscriptionManagerPage, which takes only the channel, this call also names a
     * product id and a package name.
     */
    fun jumpToNotExpiredSubscriptionManagerPage(paymentMethod: IapPaymentMethod, productId: String, packageName: String)

    fun jumpToSubscriptionManagerPage(paymentMethod: IapPaymentMethod)

    fun onAppResume()

    fun setProductInterceptor(interceptor: ProductInterceptor)

    fun isFeatureSupported(paymentMethod: IapPaymentMethod, feature: String): Boolean

    fun queryPurchaseHistory(paymentMethod: IapPaymentMethod, params: QueryPurchaseHistoryParams, callback: QueryPurchaseHistoryCallback)

    fun queryPurchases(paymentMethod: IapPaymentMethod, params: QueryPurchasesParams, callback: QueryPurchasesCallback)

    fun getChannelConfigAsync(paymentMethod: IapPaymentMethod, params: GetChannelConfigParams, callback: GetChannelConfigCallback)

    /**
     * Returns an IapResult immediately, in addition to answering through the callback.
     */
    fun showInAppMessages(paymentMethod: IapPaymentMethod, activity: Activity, callback: ChannelInAppMessageCallback): IapResult

    /**
     * Unlike the other calls, this takes no IapPaymentMethod, so the implementation chooses the
     * channel.
     */
    fun queryPurchaseByProductId(productId: String, isSubscription: Boolean, queryReason: QueryPurchaseReason, callback: QueryPurchaseByProductCallback)
}
