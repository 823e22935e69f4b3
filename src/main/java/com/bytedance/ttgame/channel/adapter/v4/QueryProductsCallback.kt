/*
 * Handles the game server's goods-list reply, then enriches it with store prices before answering
 * the caller. A transport failure or an empty, missing or undecryptable payload ends in onFailed
 * and a "0" query result event. A decrypted payload is parsed into Data and reported as "1". The
 * product ids are then sent to the IAP service, and the callback fires only after that second,
 * asynchronous lookup returns.
 */
package com.bytedance.ttgame.channel.adapter.v4

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bytedance.pipo.game.ErrorMapper
import com.bytedance.pipo.game.api.PayError
import com.bytedance.pipo.iap.model.IapPaymentMethod
import com.bytedance.pipo.iap.solution.general.GeneralIapSolution
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.rocketapi.pay.Data
import com.bytedance.ttgame.rocketapi.pay.IPayCallback
import com.bytedance.ttgame.rocketapi.pay.RocketGoods
import com.google.gson.Gson
import gsdk.impl.pay.toutiao.NetworkErrorParser
import gsdk.impl.pay.toutiao.PayEventTracker
import org.json.JSONObject

internal class QueryProductsCallback(
        private val callback: IPayCallback<RocketGoods>?,
        private val context: Context?
) : Callback<V4Response> {

    /**
     * The parser's mapping is used when it recognises the failure. Otherwise the throwable's
     * message is wrapped with -393001 and mapped by ErrorMapper. Either way the caller gets a
     * RocketGoods with no data.
     */
    override fun onFailure(call: Call<V4Response>, t: Throwable) {
        V4Pay.glog?.d(V4Pay.TAG, "queryProducts onFailure, thread:${Thread.currentThread().name}")
        val baseException = PayError(-393001, t.message)
        NetworkErrorParser.parse(context, call.request()?.url ?: "", t)?.also {
            PayEventTracker.onQueryProductsResult("0", it.errorCode(), it.errorMessage(), "")
            callback?.onFailed(
                    RocketGoods(
                            GSDKError(it.errorCode(), it.errorMessage(), it.extraErrorCode(), it.extraErrorMessage()),
                            null
                    )
            )
        } ?: ErrorMapper.map(baseException).also {
            PayEventTracker.onQueryProductsResult("0", it.errorCode(), it.errorMessage(), "")
            callback?.onFailed(
                    RocketGoods(
                            GSDKError(it.errorCode(), it.errorMessage(), it.extraErrorCode(), it.extraErrorMessage()),
                            null
                    )
            )
        }
    }

    override fun onResponse(call: Call<V4Response>?, response: SsResponse<V4Response>?) {
        // A missing response, body or data field falls through to the final run block, so every
        // path reports exactly one tracker event.
        response?.body()?.data?.also { data ->
            if (data.isEmpty()) {
                PayEventTracker.onQueryProductsResult("0", response.body()?.code, response.body()?.msg, "")
                V4Pay.queryProductsFailed(callback, response)
                // The return exits onResponse itself, because `also` is inline, so decryption is
                // skipped.
                return
            }

            // The data field is an encrypted string; a null result from the pay service means it
            // could not be decoded.
            val decodeBytes = V4Pay.payService.decodeAndDecrypt(data)
            decodeBytes?.also { byteArray ->
                val resultData = Gson().fromJson(String(byteArray), Data::class.java)
                PayEventTracker.onQueryProductsResult("1", 0, "success", String(byteArray))
                // The caller's callback is not invoked here; it is passed along and answered from
                // the product-details lookup.
                resultData!!.requestIapProductDetailsForCallback(context, callback)
                return
            } ?: kotlin.run {
                PayEventTracker.onQueryProductsResult("0", response.body()?.code, response.body()?.msg, "")
                V4Pay.queryProductsFailed(callback, response)
            }
        } ?: kotlin.run {
            PayEventTracker.onQueryProductsResult("0", response?.body()?.code, response?.body()?.msg, "")
            V4Pay.queryProductsFailed(callback, response)
        }


    }

    private fun Data.requestIapProductDetailsForCallback(
            context: Context?,
            callback: IPayCallback<RocketGoods>?
    ) {
        // Null ids become "" so that the list has one entry per goods item.
        val goodsProductIds = goods?.map { goods ->
            goods.productId ?: ""
        }
        GeneralIapSolution.iapService().queryProductDetails(
                IapPaymentMethod.GOOGLE,
                goodsProductIds!!,
                false
        ) { result, productDetailsList ->
            V4Pay.glog?.d(V4Pay.TAG, "queryProductDetails onResponse ${Thread.currentThread().name}")
            // Each goods item takes the first store detail with the same productId. Items with no
            // match keep the values sent by the server.
            goods?.forEach {
                productDetailsList?.firstOrNull { productDetails ->
                    productDetails.productId == it.productId
                }?.also { productDetail ->
                    V4Pay.glog?.d(V4Pay.TAG, "queryProductDetails onResponse - ${productDetail.price}")
                    it.currencyType = productDetail.priceCurrencyCode
                    // Integer division by 10 and then by 1000: 1,990,000 gives 199 here and 1990
                    // for discountPrice, and any remainder is dropped.
                    it.price = productDetail.priceAmountMicros / 10 / 1000
                    it.priceDesc = productDetail.price
                    it.discountPrice = productDetail.priceAmountMicros / 1000
                }
            }

            val rst = GSDKError(0, "success", 0, "success")
            val data = RocketGoods(rst, this)
            // The report maps each productId to its display price; items without an id are left
            // out.
            PayEventTracker.onGoodsPricesReport(JSONObject().apply {
                goods?.forEach {
                    it.productId?.also { pid ->
                        put(pid, it.priceDesc)
                    }
                }
            }.toString())

            // Success is delivered on the main thread, through the Activity when there is one.
            if (context is Activity) {
                context.runOnUiThread {
                    callback?.onSuccess(data)
                }
            } else {
                Handler(Looper.getMainLooper()).post {
                    callback?.onSuccess(data)
                }
            }
        }
    }

}
