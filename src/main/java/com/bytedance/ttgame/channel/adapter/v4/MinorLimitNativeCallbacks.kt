/*
 * Two network callbacks turn the minors limit server's V4Response into IMinorsCallback results,
 * one for setting the limit and one for reading it. Both report a transport failure as code
 * -397000 with extra code -390001, and use the default message whenever neither the throwable nor
 * the server gives one.
 */
package com.bytedance.ttgame.channel.adapter.v4

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.rocketapi.minors.IMinorsCallback

private const val DEFAULT_ERR_MSG = "Minor payment server error"

/** Maps the server's answer to setMinorLimit as SetMinorLimitRnCallback does: 0 ok, 44008 -390008, else -397000. */
internal class SetMinorLimitNativeCallback(private val callback: IMinorsCallback?) : Callback<V4Response> {
    override fun onFailure(call: Call<V4Response>?, t: Throwable?) {
        callback?.onFailed(GSDKError(-397000, DEFAULT_ERR_MSG, -390001, t?.message ?: DEFAULT_ERR_MSG))
    }

    override fun onResponse(call: Call<V4Response>?, response: SsResponse<V4Response>?) {
        // A response without a body is sent to onFailure with no throwable, so its extra message
        // becomes the default text.
        val body = response?.body() ?: return onFailure(call, null)
        // A body with no code counts as a failure, and -390001 becomes its extra code.
        val errCode = body.code ?: -390001
        if (errCode == 0) {
            callback?.onSuccess("success")
        } else {
            // A code equal to V4Pay.ERROR_JP_LIMIT becomes -390008, and any other nonzero code
            // becomes -397000; either way, the server's own code stays as the extra code.
            val errNum = if (errCode == V4Pay.ERROR_JP_LIMIT) -390008 else -397000
            callback?.onFailed(GSDKError(errNum, body.msg ?: DEFAULT_ERR_MSG, errCode, body.msg ?: DEFAULT_ERR_MSG))
        }
    }
}

/** Maps the server's answer to getMinorLimit as GetMinorLimitRnCallback does: the decrypted data, else -397000. */
internal class GetMinorLimitNativeCallback(private val callback: IMinorsCallback?) : Callback<V4Response> {
    override fun onFailure(call: Call<V4Response>?, t: Throwable?) {
        callback?.onFailed(GSDKError(-397000, DEFAULT_ERR_MSG, -390001, t?.message ?: DEFAULT_ERR_MSG))
    }

    override fun onResponse(call: Call<V4Response>?, response: SsResponse<V4Response>?) {
        val body = response?.body() ?: return onFailure(call, null)
        val errCode = body.code ?: -390001
        // Data is decrypted only when the code is 0. A code of 0 with no data, or data that
        // decrypts to null, still fails with -397000 and extra code 0.
        val decoded = if (errCode == 0) body.data?.let { V4Pay.payService.decodeAndDecrypt(it) } else null
        if (decoded != null) {
            // String(ByteArray) reads the bytes as UTF-8.
            callback?.onSuccess(String(decoded))
        } else {
            callback?.onFailed(GSDKError(-397000, body.msg ?: DEFAULT_ERR_MSG, errCode, body.msg ?: DEFAULT_ERR_MSG))
        }
    }
}
