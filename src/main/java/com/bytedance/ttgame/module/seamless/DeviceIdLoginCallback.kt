/*
 * Bridges the account server's login to the game's callback type. When the device id is ready it
 * starts the login through ITTSeamlessLoginService and converts the answer. A success copies the
 * user fields into a new UserInfoResult. A failure logs, sends a login-fail event with the
 * config's loginId, then returns a UserInfoResult that holds only the error.
 */
package com.bytedance.ttgame.module.seamless

import com.bytedance.ttgame.channel.event.AppLogEventUtils
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.module.account.api.LoginLogger
import com.bytedance.ttgame.rocketapi.account.IAccountCallback
import com.bytedance.ttgame.rocketapi.account.UserInfoResult
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginInfo
import com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult
import gsdk.impl.account.DEFAULT.DeviceIdInitHelper

/**
 * Runs the seamless login once the device id is known, and hands the logged-in user to the game
 * as a UserInfoResult; a failure is reported as a failed login.
 */
class DeviceIdLoginCallback(
    private val callback: IAccountCallback<UserInfoResult?>?,
    private val info: SeamlessLoginInfo?
) : DeviceIdInitHelper.Callback {

    override fun onDeviceIdReady(deviceId: String) {
        LoginLogger.d(SeamlessLoginService.TAG, "device id ready, seamlessLogin")
        // When no ITTSeamlessLoginService is registered, the login call is skipped.
        ModuleManager.getService(ITTSeamlessLoginService::class.java)?.seamlessLogin(info, object : IAccountCallback<TTUserInfoResult> {
            override fun onSuccess(result: TTUserInfoResult) {
                callback?.onSuccess(UserInfoResult().apply {
                    // The error object is copied as it is, so the game sees the server's own
                    // success code.
                    gsdkError = result.gsdkError
                    userId = result.data.userId
                    userType = result.data.userType
                    token = result.data.token
                })
            }

            override fun onFailed(result: TTUserInfoResult) {
                LoginLogger.d(SeamlessLoginService.TAG, "seamlessLogin failed: ${result.gsdkError}")
                // loginId is null when no IGameSdkConfigService is registered.
                AppLogEventUtils.loginFail(result.gsdkError, ModuleManager.getService(IGameSdkConfigService::class.java)?.loginId)
                // userId and userType stay 0 and token stays null on failure.
                callback?.onFailed(UserInfoResult().apply { gsdkError = result.gsdkError })
            }
        })
    }
}
