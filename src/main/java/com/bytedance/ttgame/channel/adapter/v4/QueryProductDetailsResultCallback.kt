/*
 * Turns the store's product-details answer into the channel callback's (code, map) pair; nothing
 * happens when the callback is null.
 */
package com.bytedance.ttgame.channel.adapter.v4

import com.bytedance.pipo.iap.common.ability.IapResult
import com.bytedance.pipo.iap.model.AbsIapProduct
import com.bytedance.pipo.service.manager.iap.QueryProductDetailsCallback
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.channelapi.IChannelCallback

/**
 * Hands the store's product details on as {code, message, data}, as the v3 path does: on success
 * the list of products and result code 0, on failure the GSDKError and result code 1.
 */
internal class QueryProductDetailsResultCallback(private val callback: IChannelCallback<Map<String, Any>>?) : QueryProductDetailsCallback {
    override fun onResponse(result: IapResult, products: MutableList<AbsIapProduct>?) {
        if (result.isSuccess) {
            // A null product list becomes an empty data list and is still reported as success;
            // each product becomes a map of six fields.
            val data = products.orEmpty().map {
                mapOf("productId" to it.productId, "price" to it.price, "priceCurrencyCode" to it.priceCurrencyCode,
                        "priceAmountMicros" to it.priceAmountMicros, "title" to it.title, "description" to it.description)
            }
            callback?.onResult(0, mapOf("code" to 0, "message" to "success", "data" to data))
        } else {
            // The store's own code and message go into the GSDKError beside the fixed -397000.
            val error = GSDKError(-397000, result.message, result.code, result.message)
            // The message falls back to an empty string, while data carries the whole error
            // object.
            callback?.onResult(1, mapOf("code" to error.code, "message" to (result.message ?: ""), "data" to error))
        }
    }
}
