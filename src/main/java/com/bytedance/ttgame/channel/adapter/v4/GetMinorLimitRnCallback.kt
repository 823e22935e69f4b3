/*
 * Turns the reply of the dynamic-module "getMinorLimit" call into an IMinorsCallback result, and
 * redoes the query natively when that call fails. Only a reply with "success" equal to true and a
 * non-empty "data" map can succeed. Its inner "data" string is decrypted through the pay service
 * and handed on as text.
 */
package com.bytedance.ttgame.channel.adapter.v4

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.rn.api.model.RNAPICallback
import com.bytedance.ttgame.rocketapi.minors.IMinorsCallback

internal class GetMinorLimitRnCallback(private val callback: IMinorsCallback?) : RNAPICallback {

    /**
     * The failure code is not used; the same query is sent again through the Retrofit path in
     * V4Pay.
     */
    override fun onFailed(code: Int) {
        V4Pay.makeGetMinorsLimitWithNative(callback)
    }

    override fun onSuccess(response: MutableMap<String, Any>?) {
        V4Pay.glog?.d(V4Pay.TAG, "runApiWithModuleName onSuccess:${response}")
        val code = response?.get("success")
        val result = response?.get("data") as MutableMap<String, Any>?
        val defaultErrMsg = "Minor payment server error"
        if (code == true && !result.isNullOrEmpty()) {
            val errCode = (result["code"] as Double).toInt()
            val errMsg = result["message"] as String?
            val data = result["data"] as String?
            V4Pay.glog?.d(V4Pay.TAG, "runApiWithModuleName onSuccess:$errCode, $errMsg, $data")
            // A decrypted payload goes to onSuccess. A failed decryption or a missing inner string
            // both fail with -397000, keeping the server's code as the extra code.
            data?.let { encrypted ->
                val decodeBytes = V4Pay.payService.decodeAndDecrypt(encrypted)
                decodeBytes?.also {
                    callback?.onSuccess(String(it))
                } ?: kotlin.run {
                    callback?.onFailed(GSDKError(-397000, errMsg ?: defaultErrMsg, errCode, errMsg))
                }
            } ?: kotlin.run {
                callback?.onFailed(GSDKError(-397000, errMsg ?: defaultErrMsg, errCode, errMsg ?: defaultErrMsg))
            }

        } else {
            callback?.onFailed(GSDKError(-397000, defaultErrMsg, -390001, defaultErrMsg))
        }
    }

}
