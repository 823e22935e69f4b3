/*
 * Adapter from the payment core's MinorsCallback to IMinorsCallback; when no callback is given,
 * both results are dropped.
 */
package com.bytedance.ttgame.channel.adapter

import com.bytedance.pipo.game.api.PayError
import com.bytedance.pipo.game.minors.MinorsCallback
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.rocketapi.minors.IMinorsCallback

/** Passes the minors token check's answer through and turns a PayError into a GSDKError. */
class V2MinorLimitCallback(private val callback: IMinorsCallback?) : MinorsCallback {
    override fun onSuccess(result: String?) {
        callback?.onSuccess(result)
    }

    override fun onFailed(error: PayError?) {
        // A null PayError still counts as a failure, as code -1 and extra code -1 with null
        // messages.
        callback?.onFailed(GSDKError(error?.code ?: -1, error?.message, error?.detailCode ?: -1, error?.detailMessage))
    }
}
