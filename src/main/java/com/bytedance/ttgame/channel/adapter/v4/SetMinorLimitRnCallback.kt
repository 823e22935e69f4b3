/*
 * Turns the reply of the dynamic-module "setMinorLimit" call into an IMinorsCallback result, and
 * falls back to the native request when that call fails. The content is kept so that the fallback
 * can resend it. A reply needs "success" true and a "data" map; a server code of 0 means success.
 */
package com.bytedance.ttgame.channel.adapter.v4

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.rn.api.model.RNAPICallback
import com.bytedance.ttgame.rocketapi.minors.IMinorsCallback

internal class SetMinorLimitRnCallback(private val callback: IMinorsCallback?, private val content: String?) : RNAPICallback {

    override fun onFailed(code: Int) {
        V4Pay.makeSetMinorsWithNative(content, callback)
    }

    override fun onSuccess(response: MutableMap<String, Any>?) {
        V4Pay.glog?.d(V4Pay.TAG, "runApiWithModuleName onSuccess:${response}")
        val code = response?.get("success")
        val result = response?.get("data") as MutableMap<String, Any>?
        val defaultErrMsg = "Minor payment server error"
        if (code == true) {
            result?.let {
                val errCode = (it["code"] as Double).toInt()
                val errMsg = it["message"] as String?
                if (errCode == 0) {
                    callback?.onSuccess("success")
                } else {
                    // The server code is kept as the extra code. For example, ERROR_JP_LIMIT
                    // (44008) becomes -390008, and any other non-zero code becomes -397000.
                    var errNum = when(errCode) {
                        V4Pay.ERROR_JP_LIMIT -> -390008
                        else -> -397000
                    }
                    callback?.onFailed(GSDKError(errNum, errMsg ?: defaultErrMsg, errCode, errMsg ?: defaultErrMsg))
                }

            } ?: kotlin.run {
                // Success without a data map is treated like a failed call, with -390001 as the
                // extra code.
                callback?.onFailed(GSDKError(-397000, defaultErrMsg, -390001, defaultErrMsg))
            }
        } else {
            callback?.onFailed(GSDKError(-397000, defaultErrMsg, -390001, defaultErrMsg))
        }
    }
}
