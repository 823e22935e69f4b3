/*
 * Wraps the game's link callback: both outcomes are logged and passed on unchanged, and only a
 * failure sends an event.
 */
package com.bytedance.ttgame.module.seamless

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.channel.event.AppLogEventUtils
import com.bytedance.ttgame.module.account.api.LoginLogger
import com.bytedance.ttgame.rocketapi.account.IAccountCallback

/**
 * Hands the link result to the game; a failure is reported with the time since startTime.
 */
class LinkAccountCallback(private val startTime: Long, private val callback: IAccountCallback<GSDKError?>?) :
    IAccountCallback<GSDKError> {

    override fun onSuccess(result: GSDKError) {
        LoginLogger.d(SeamlessLoginService.TAG, "linkSeamlessAccount success")
        callback?.onSuccess(result)
    }

    override fun onFailed(result: GSDKError) {
        LoginLogger.d(SeamlessLoginService.TAG, "linkSeamlessAccount failed: $result")
        // startTime must come from System.currentTimeMillis; a start 1,500 ms earlier reports
        // 1500.
        AppLogEventUtils.pgsLinkPersonaFail(result, System.currentTimeMillis() - startTime)
        callback?.onFailed(result)
    }
}
