/*
 * Wraps the game's unlink callback: both outcomes are logged and passed on unchanged, and only a
 * failure sends an event.
 */
package com.bytedance.ttgame.module.seamless

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.channel.event.AppLogEventUtils
import com.bytedance.ttgame.module.account.api.LoginLogger
import com.bytedance.ttgame.rocketapi.account.IAccountCallback
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessUnlinkInfo

/**
 * Hands the unlink result to the game; a failure is reported with the scene and the time since
 * startTime.
 */
class UnlinkAccountCallback(
    private val unlinkInfo: SeamlessUnlinkInfo?,
    private val startTime: Long,
    private val callback: IAccountCallback<GSDKError?>?
) : IAccountCallback<GSDKError> {

    override fun onSuccess(result: GSDKError) {
        LoginLogger.d(SeamlessLoginService.TAG, "unlinkSeamlessAccount success")
        callback?.onSuccess(result)
    }

    override fun onFailed(result: GSDKError) {
        LoginLogger.d(SeamlessLoginService.TAG, "unlinkSeamlessAccount failed: $result")
        // scene falls back to 0 when no unlink info was given; the elapsed time is in milliseconds
        // since startTime, which must come from System.currentTimeMillis.
        AppLogEventUtils.pgsUnlinkPersonaFail(result, unlinkInfo?.scene ?: 0, System.currentTimeMillis() - startTime)
        callback?.onFailed(result)
    }
}
