/*
 * Implements the account-internal interface by forwarding each call to a helper. UserInfoHolder
 * stores and returns the user info, while SpManagerInitializer and AuthServiceHolder are set up
 * with a Context. Every method runs its delegate call between onApiEnter and onApiExit on this
 * instance's monitor, passing type and method names as strings rather than argument values. Apart
 * from the monitor, the class keeps no state of its own, so stored user info is read back only
 * through UserInfoHolder.getInstance().
 */
package com.bytedance.ttgame.sdk.module.account

import android.content.Context

import com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi
import com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor

import gsdk.impl.account.toutiao.AuthServiceHolder
import gsdk.impl.account.toutiao.SpManagerInitializer
import gsdk.impl.account.toutiao.UserInfoHolder

class TTAccountInternalService : ITTAccountInternalApi {

    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    /**
     * The nullable argument is passed through without a check, so UserInfoHolder decides what a
     * null means.
     */
    override fun setTTUserInfo(ttUserInfo: TTUserInfo?) {
        moduleApiMonitor.onApiEnter(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi",
            "com.bytedance.ttgame.sdk.module.account.TTAccountInternalService",
            "setTTUserInfo",
            arrayOf("com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo"),
            "void"
        )
        // A throw here skips onApiExit, because no try/finally guards the delegate call.
        UserInfoHolder.getInstance().setTTUserInfo(ttUserInfo)
        moduleApiMonitor.onApiExit(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi",
            "com.bytedance.ttgame.sdk.module.account.TTAccountInternalService",
            "setTTUserInfo",
            arrayOf("com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo"),
            "void",
        )
    }

    /**
     * Because userInfo below is declared as non-null TTUserInfo, this method never hands a null
     * back to its caller.
     */
    override fun getTTUserInfo(): TTUserInfo {
        moduleApiMonitor.onApiEnter(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi",
            "com.bytedance.ttgame.sdk.module.account.TTAccountInternalService",
            "getTTUserInfo",
            arrayOf(),
            "com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo"
        )
        // The result is stored first, so onApiExit is reported after the lookup and before
        // the value is returned.
        val userInfo: TTUserInfo = UserInfoHolder.getInstance().getTTUserInfo()
        moduleApiMonitor.onApiExit(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi",
            "com.bytedance.ttgame.sdk.module.account.TTAccountInternalService",
            "getTTUserInfo",
            arrayOf(),
            "com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo",
        )
        return userInfo
    }

    /**
     * The nullable Context is forwarded unchanged, and the monitor records only the
     * "android.content.Context" type name. This class enforces no order between initSpManager and
     * initAuthService; each call just forwards.
     */
    override fun initSpManager(context: Context?) {
        moduleApiMonitor.onApiEnter(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi",
            "com.bytedance.ttgame.sdk.module.account.TTAccountInternalService",
            "initSpManager",
            arrayOf("android.content.Context"),
            "void"
        )
        SpManagerInitializer.init(context)
        moduleApiMonitor.onApiExit(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi",
            "com.bytedance.ttgame.sdk.module.account.TTAccountInternalService",
            "initSpManager",
            arrayOf("android.content.Context"),
            "void",
        )
    }

    /**
     * Unlike initSpManager, which calls a static-style init, this fetches the AuthServiceHolder
     * instance first and calls init on it.
     */
    override fun initAuthService(context: Context?) {
        moduleApiMonitor.onApiEnter(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi",
            "com.bytedance.ttgame.sdk.module.account.TTAccountInternalService",
            "initAuthService",
            arrayOf("android.content.Context"),
            "void"
        )
        // If init throws, the exception propagates and onApiExit is not reported for this call.
        AuthServiceHolder.getInstance().init(context)
        moduleApiMonitor.onApiExit(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi",
            "com.bytedance.ttgame.sdk.module.account.TTAccountInternalService",
            "initAuthService",
            arrayOf("android.content.Context"),
            "void",
        )
    }

}
