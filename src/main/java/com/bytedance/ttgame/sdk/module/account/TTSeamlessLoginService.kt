/*
 * Provides seamless login by forwarding each request to SeamlessLoginHelper, except the enabled
 * check, which reads a flag from AccountConstants.AuthConfig. Each method reports onApiEnter
 * before its delegate and onApiExit after it. Both reports carry string names for the interface,
 * class, method, parameter types and return type. The four methods that take an IAccountCallback
 * return nothing themselves and deliver their outcome through the callback. The monitor sees only
 * when the helper call returns, and nothing in this class ties that moment to when the callback is
 * invoked.
 */
package com.bytedance.ttgame.sdk.module.account

import android.app.Activity

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.rocketapi.account.IAccountCallback
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginInfo
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginResult
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessUnlinkInfo
import com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult
import com.bytedance.ttgame.sdk.module.account.platform.api.AccountConstants

import gsdk.impl.account.toutiao.SeamlessLoginHelper

class TTSeamlessLoginService : ITTSeamlessLoginService {

    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    /**
     * The flag is read into a local before onApiExit, so the exit report follows the read and the
     * caller gets exactly the value that was read. The flag is read fresh on every call, so a
     * change to the config shows up on the next call.
     */
    override fun isSeamlessLoginEnabled(): Boolean {
        moduleApiMonitor.onApiEnter(
            "account:impl:toutiao",
            "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService",
            "com.bytedance.ttgame.sdk.module.account.TTSeamlessLoginService",
            "isSeamlessLoginEnabled",
            arrayOf(),
            "boolean"
        )
        val enabled = AccountConstants.AuthConfig.isSeamlessLoginEnabled
        moduleApiMonitor.onApiExit(
            "account:impl:toutiao",
            "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService",
            "com.bytedance.ttgame.sdk.module.account.TTSeamlessLoginService",
            "isSeamlessLoginEnabled",
            arrayOf(),
            "boolean",
        )
        return enabled
    }

    /**
     * The Activity and callback are nullable and reach the helper unchecked. The recorded
     * parameter name for the callback omits its SeamlessLoginResult type argument.
     */
    override fun getSeamlessLoginAccounts(activity: Activity?, callback: IAccountCallback<SeamlessLoginResult>?) {
        moduleApiMonitor.onApiEnter(
            "account:impl:toutiao",
            "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService",
            "com.bytedance.ttgame.sdk.module.account.TTSeamlessLoginService",
            "getSeamlessLoginAccounts",
            arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"),
            "void"
        )
        // Any accounts are delivered through the callback, not returned, which is why the recorded
        // return type is "void".
        SeamlessLoginHelper.getAccounts(activity, callback)
        moduleApiMonitor.onApiExit(
            "account:impl:toutiao",
            "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService",
            "com.bytedance.ttgame.sdk.module.account.TTSeamlessLoginService",
            "getSeamlessLoginAccounts",
            arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"),
            "void",
        )
    }

    /**
     * Unlike the other helper calls, this one takes no Activity, and the login info and callback
     * go to the helper unchanged.
     */
    override fun seamlessLogin(loginInfo: SeamlessLoginInfo?, callback: IAccountCallback<TTUserInfoResult>?) {
        moduleApiMonitor.onApiEnter(
            "account:impl:toutiao",
            "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService",
            "com.bytedance.ttgame.sdk.module.account.TTSeamlessLoginService",
            "seamlessLogin",
            arrayOf("com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginInfo", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"),
            "void"
        )
        // The login outcome arrives through the callback as a TTUserInfoResult, so this method has
        // nothing to return.
        SeamlessLoginHelper.seamlessLogin(loginInfo, callback)
        moduleApiMonitor.onApiExit(
            "account:impl:toutiao",
            "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService",
            "com.bytedance.ttgame.sdk.module.account.TTSeamlessLoginService",
            "seamlessLogin",
            arrayOf("com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginInfo", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"),
            "void",
        )
    }

    /**
     * Linking reports through a callback typed with GSDKError, as unlinking does, instead of a
     * result object like the login methods use.
     */
    override fun linkSeamlessAccount(activity: Activity?, callback: IAccountCallback<GSDKError>?) {
        moduleApiMonitor.onApiEnter(
            "account:impl:toutiao",
            "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService",
            "com.bytedance.ttgame.sdk.module.account.TTSeamlessLoginService",
            "linkSeamlessAccount",
            arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"),
            "void"
        )
        SeamlessLoginHelper.linkAccount(activity, callback)
        moduleApiMonitor.onApiExit(
            "account:impl:toutiao",
            "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService",
            "com.bytedance.ttgame.sdk.module.account.TTSeamlessLoginService",
            "linkSeamlessAccount",
            arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"),
            "void",
        )
    }

    /**
     * The three recorded parameter type names follow the same order as the parameters: Activity,
     * unlink info, callback.
     */
    override fun unlinkSeamlessAccount(activity: Activity?, unlinkInfo: SeamlessUnlinkInfo?, callback: IAccountCallback<GSDKError>?) {
        moduleApiMonitor.onApiEnter(
            "account:impl:toutiao",
            "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService",
            "com.bytedance.ttgame.sdk.module.account.TTSeamlessLoginService",
            "unlinkSeamlessAccount",
            arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessUnlinkInfo", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"),
            "void"
        )
        // A throw from the helper skips onApiExit, since no try/finally wraps this call.
        SeamlessLoginHelper.unlinkAccount(activity, unlinkInfo, callback)
        moduleApiMonitor.onApiExit(
            "account:impl:toutiao",
            "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService",
            "com.bytedance.ttgame.sdk.module.account.TTSeamlessLoginService",
            "unlinkSeamlessAccount",
            arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessUnlinkInfo", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"),
            "void",
        )
    }

}
