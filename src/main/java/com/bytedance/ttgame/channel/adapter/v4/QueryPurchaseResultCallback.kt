/*
 * Copies the store's purchase-query result into the SDK's IIapResult and reduces the purchase to a
 * plain map before handing both on.
 */
package com.bytedance.ttgame.channel.adapter.v4

import com.bytedance.pipo.iap.common.ability.IapResult
import com.bytedance.pipo.iap.model.AbsIapChannelOrderData
import com.bytedance.pipo.service.manager.iap.QueryPurchaseByProductCallback
import com.bytedance.ttgame.channelapi.IIapResult
import com.bytedance.ttgame.channelapi.IQueryPurchaseOrderCallback

/** Hands the store's purchase of a product on (null when there is none). */
internal class QueryPurchaseResultCallback(private val callback: IQueryPurchaseOrderCallback?) : QueryPurchaseByProductCallback {
    override fun onResponse(result: IapResult, purchase: AbsIapChannelOrderData?) {
        val iapResult = IIapResult()
        iapResult.isSuccess = result.isSuccess
        iapResult.mCode = result.code
        iapResult.mMessage = result.message
        // Renames the store's fields for the SDK: channelOrderId becomes "orderId" and
        // channelToken becomes "purchaseToken"; a null purchase gives a null map.
        callback?.onResponse(iapResult, purchase?.let {
            mapOf("productId" to it.productId, "orderId" to it.channelOrderId, "purchaseToken" to it.channelToken,
                    "acknowledged" to it.isAcknowledged, "orderState" to it.orderState)
        })
    }
}
