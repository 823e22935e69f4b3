/*
 * Implements ISeamlessLoginService by delegating to the ITTSeamlessLoginService obtained from
 * ModuleManager. Each public method is bracketed by moduleApiMonitor enter and exit calls with
 * matching module, interface, class, method, parameter and return strings. It also resets the UI
 * flag to 0 and checks isSeamlessLoginEnabled. When the check fails, the method logs a fail event
 * and fails the caller's callback at once with error -105066. Otherwise it passes the delegate a
 * wrapper callback that carries the caller's callback. seamlessLogin runs its check on executor 3
 * and continues through DeviceIdInitHelper.
 */
package com.bytedance.ttgame.module.seamless

import android.app.Activity
import com.bytedance.ttgame.account.R
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.channel.event.AppLogEventUtils
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.module.account.api.LoginLogger
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.rocketapi.account.IAccountCallback
import com.bytedance.ttgame.rocketapi.account.UserInfoResult
import com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginInfo
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginResult
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessUnlinkInfo
import com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService
import com.bytedance.ttgame.sdk.module.account.platform.api.LoginPlatformUtil
import gsdk.impl.account.DEFAULT.DeviceIdInitHelper

class SeamlessLoginService: ISeamlessLoginService {

    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    override fun isSeamlessLoginEnabled(): Boolean {
        // The strings passed here must match the onApiExit call at the end of this method, so the
        // enter and exit pair up.
        moduleApiMonitor.onApiEnter("account:impl:DEFAULT",
            "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService",
            "com.bytedance.ttgame.module.seamless.SeamlessLoginService", "isSeamlessLoginEnabled", arrayOf<String>(),
            "boolean")
        LoginLogger.d(TAG, "开始检查无缝登录是否启用")
        ModuleManager.getService(IGameSdkConfigService::class.java)?.setUiFlag(
            0
        )
        val seamlessLoginService = ModuleManager.getService(ITTSeamlessLoginService::class.java)
        // If the delegate service is not registered, this yields false, and every other entry
        // point then takes its not-enabled failure path.
        val enabled =  seamlessLoginService?.isSeamlessLoginEnabled() ?: false
        LoginLogger.d(TAG, "无缝登录启用状态: $enabled")
        moduleApiMonitor.onApiExit("account:impl:DEFAULT",
            "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService",
            "com.bytedance.ttgame.module.seamless.SeamlessLoginService", "isSeamlessLoginEnabled", arrayOf<String>(),
            "boolean")
        return enabled
    }

    override fun getSeamlessLoginAccounts(activity: Activity?, callback: IAccountCallback<SeamlessLoginResult?>?) {
        moduleApiMonitor.onApiEnter("account:impl:DEFAULT",
            "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService",
            "com.bytedance.ttgame.module.seamless.SeamlessLoginService", "getSeamlessLoginAccounts",
            arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        LoginLogger.d(TAG, "start call getSeamlessLoginAccounts")
        // The start event is logged before the enabled check, so a failure event below is always
        // preceded by a start event.
        AppLogEventUtils.pgsGetAccountRelation()
        ModuleManager.getService(IGameSdkConfigService::class.java)?.setUiFlag(
            0
        )
        // isSeamlessLoginEnabled is the public method itself, so this nests a second enter and
        // exit pair inside this one and sets the UI flag to 0 again.
        if (isSeamlessLoginEnabled()) {
            // The result reaches the caller only later, through GetAccountsCallback wrapping the
            // caller's callback; this method returns without waiting.
            ModuleManager.getService(ITTSeamlessLoginService::class.java)?.getSeamlessLoginAccounts(activity, GetAccountsCallback(callback))
        } else {
            val error = seamlessLoginNotEnabledError();
            AppLogEventUtils.pgsGetAccountRelationFail(error);
            // The failure is delivered as a SeamlessLoginResult whose gsdkError holds the error.
            // With a null callback, nothing is delivered.
            callback?.onFailed(SeamlessLoginResult().apply { gsdkError = error });
        }
        moduleApiMonitor.onApiExit("account:impl:DEFAULT",
            "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService",
            "com.bytedance.ttgame.module.seamless.SeamlessLoginService", "getSeamlessLoginAccounts",
            arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")

    }

    override fun seamlessLogin(info: SeamlessLoginInfo?, callback: IAccountCallback<UserInfoResult?>?) {
        moduleApiMonitor.onApiEnter("account:impl:DEFAULT",
            "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService",
            "com.bytedance.ttgame.module.seamless.SeamlessLoginService", "seamlessLogin",
            arrayOf("com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginInfo",
                "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        LoginLogger.d(TAG, "start call seamlessLogin")
        ModuleManager.getService(IGameSdkConfigService::class.java)?.setUiFlag(
            0
        )
        // A null info, or its missing userType, maps to user type 0 when the login way is derived.
        ModuleManager.getService(IGameSdkConfigService::class.java)?.setLoginType("seamless");
        ModuleManager.getService(IGameSdkConfigService::class.java)?.setLoginWay(LoginPlatformUtil.getPlatformNameByUserType(info?.userType ?: 0));
        AppLogEventUtils.sendLoginCall();
        // The enabled check and the login run on executor 3, so onApiExit below is recorded as
        // soon as the task is submitted. If IMainInternalService or the executor is missing,
        // nothing is submitted and the callback is never invoked.
        ModuleManager.getService(IMainInternalService::class.java)?.getExecutor(3)?.submit(Runnable {
            if (isSeamlessLoginEnabled()) {
                // The login carries on from DeviceIdLoginCallback, which holds both the caller's
                // callback and info.
                DeviceIdInitHelper.addCallback(DeviceIdLoginCallback(callback, info))
            } else {
                val error = seamlessLoginNotEnabledError();
                // The fail event includes the config service's loginId, which is null if that
                // service is missing.
                AppLogEventUtils.loginFail(error, ModuleManager.getService(IGameSdkConfigService::class.java)?.loginId);
                callback?.onFailed(UserInfoResult().apply { gsdkError = error });
            }
        })
        moduleApiMonitor.onApiExit("account:impl:DEFAULT",
            "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService",
            "com.bytedance.ttgame.module.seamless.SeamlessLoginService", "seamlessLogin",
            arrayOf("com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginInfo",
                "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    override fun linkSeamlessAccount(activity: Activity?, callback: IAccountCallback<GSDKError?>?) {
        moduleApiMonitor.onApiEnter("account:impl:DEFAULT",
            "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService",
            "com.bytedance.ttgame.module.seamless.SeamlessLoginService", "linkSeamlessAccount",
            arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        LoginLogger.d(TAG, "start call linkSeamlessAccount")
        ModuleManager.getService(IGameSdkConfigService::class.java)?.setUiFlag(
            0
        )
        AppLogEventUtils.pgsLinkPersonaStart();
        // startTime is taken before the enabled check. Both the failure duration below and the
        // LinkAccountCallback duration are measured from here; for example, a failure 3 ms later
        // reports 3.
        val startTime = System.currentTimeMillis();
        if(isSeamlessLoginEnabled()){
            ModuleManager.getService((ITTSeamlessLoginService::class.java))?.linkSeamlessAccount(activity,LinkAccountCallback(startTime,callback))
        }else{
            val error = seamlessLoginNotEnabledError();
            AppLogEventUtils.pgsLinkPersonaFail(error, System.currentTimeMillis() - startTime);
            callback?.onFailed(error);
        }
        moduleApiMonitor.onApiExit("account:impl:DEFAULT",
            "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService",
            "com.bytedance.ttgame.module.seamless.SeamlessLoginService", "linkSeamlessAccount",
            arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    override fun unlinkSeamlessAccount(
        activity: Activity?,
        unlinkInfo: SeamlessUnlinkInfo?,
        callback: IAccountCallback<GSDKError?>?
    ) {
        moduleApiMonitor.onApiEnter("account:impl:DEFAULT",
            "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService",
            "com.bytedance.ttgame.module.seamless.SeamlessLoginService", "unlinkSeamlessAccount",
            arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessUnlinkInfo",
                "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        // A null unlinkInfo gives scene 0 here and in the failure event. Unlike linking, the start
        // event is logged before the UI flag reset.
        AppLogEventUtils.pgsUnlinkPersonaStart(unlinkInfo?.scene ?: 0);
        val startTime = System.currentTimeMillis();
        ModuleManager.getService(IGameSdkConfigService::class.java)?.setUiFlag(
            0
        )
        LoginLogger.d(TAG, "start call unlinkSeamlessAccount")
        if(isSeamlessLoginEnabled()){
            // unlinkInfo goes to the delegate and also into UnlinkAccountCallback, along with
            // startTime, so the result handling can report the scene and the duration.
            ModuleManager.getService(ITTSeamlessLoginService::class.java)?.unlinkSeamlessAccount(activity,unlinkInfo,UnlinkAccountCallback(unlinkInfo,startTime,callback))
        }else{
            val error = seamlessLoginNotEnabledError();
            AppLogEventUtils.pgsUnlinkPersonaFail(error, unlinkInfo?.scene ?:0 , System.currentTimeMillis() - startTime);
            callback?.onFailed(error);
        }
        moduleApiMonitor.onApiExit("account:impl:DEFAULT",
            "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService",
            "com.bytedance.ttgame.module.seamless.SeamlessLoginService", "unlinkSeamlessAccount",
            arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessUnlinkInfo",
                "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Builds the shared not-enabled error with code -105066. Its message comes from string
     * resources and is null when no app context is available.
     */
    private fun seamlessLoginNotEnabledError(): GSDKError {
        val appContext = ModuleManager.getAppContext()
        return GSDKError(-105066, appContext?.resources?.getString(R.string.gsdk_account_seamless_not_enabled) )
    }

    companion object {
        /**
         * This is the tag that LoginLogger uses for all of this service's log lines.
         */
        const val TAG = "gsdk_seamless_service"
    }
}
