/*
 * Wraps the game's account-list callback: each answer is logged and passed on as the same object,
 * and a failure sends an event first.
 */
package com.bytedance.ttgame.module.seamless

import com.bytedance.ttgame.channel.event.AppLogEventUtils
import com.bytedance.ttgame.module.account.api.LoginLogger
import com.bytedance.ttgame.rocketapi.account.IAccountCallback
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginResult

/**
 * Hands the linked accounts to the game; a failure is reported as a failed account lookup.
 */
class GetAccountsCallback(private val callback: IAccountCallback<SeamlessLoginResult?>?) :
    IAccountCallback<SeamlessLoginResult> {

    override fun onSuccess(result: SeamlessLoginResult) {
        LoginLogger.d(SeamlessLoginService.TAG, "getSeamlessLoginAccounts success: ${result.accounts.size} accounts")
        // A null game callback still gets the log line, and on failure the event.
        callback?.onSuccess(result)
    }

    override fun onFailed(result: SeamlessLoginResult) {
        LoginLogger.d(SeamlessLoginService.TAG, "getSeamlessLoginAccounts failed: ${result.gsdkError}")
        // The event goes before the game's callback, so it is sent even if that callback throws.
        AppLogEventUtils.pgsGetAccountRelationFail(result.gsdkError)
        callback?.onFailed(result)
    }
}
