/*
 * Adapter from the payment core's ProductCallback to the channel's IChannelCallback. With no
 * callback given, both paths do nothing; a null product list becomes an empty data list rather
 * than a failure.
 */
package com.bytedance.ttgame.channel.adapter

import com.bytedance.pipo.game.ProductCallback
import com.bytedance.pipo.game.api.PayError
import com.bytedance.pipo.game.api.Product
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.channelapi.IChannelCallback

/**
 * Hands the store's product details on as {code, message, data}: on success data is the list of
 * products (productId, price, priceCurrencyCode, priceAmountMicros, title, description) and the
 * result code is 0; on failure data is the GSDKError and the result code is 1.
 */
class ProductDetailsCallback(private val callback: IChannelCallback<MutableMap<String, Any>>?) : ProductCallback {
    override fun onSuccess(products: MutableList<Product>?) {
        // Each Product becomes a read-only map, and its currency goes out under the key
        // priceCurrencyCode.
        val data = products.orEmpty().map {
            mapOf("productId" to it.productId, "price" to it.price, "priceCurrencyCode" to it.currency,
                    "priceAmountMicros" to it.priceAmountMicros, "title" to it.title, "description" to it.description)
        }
        callback?.onResult(0, mutableMapOf("code" to 0, "message" to "success", "data" to data))
    }

    override fun onFailed(error: PayError?) {
        // Missing error parts fall back: a null error gives code -1 and detail code -1 with null
        // messages, and the map's message then becomes an empty string.
        val gsdkError = GSDKError(error?.code ?: -1, error?.message, error?.detailCode ?: -1, error?.detailMessage)
        callback?.onResult(1, mutableMapOf("code" to gsdkError.code, "message" to (gsdkError.message ?: ""), "data" to gsdkError))
    }
}
