/*
 * Forwards switch-login tracking events to SwitchLoginTracker, placing each forwarded call between
 * onApiEnter and onApiExit on this instance's monitor. Both methods give the monitor the same
 * kinds of strings: a module tag, the interface name, the class name, the method name, the
 * parameter type names and the return type name. The argument values themselves are never passed
 * to the monitor.
 */
package com.bytedance.ttgame.sdk.module.account

import com.bytedance.ttgame.module.account.toutiao.account.api.IAppLogTransfer
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor

import gsdk.impl.account.toutiao.SwitchLoginTracker

class AppLogTransferService : IAppLogTransfer {

    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    override fun sendSwitchLoginBegin() {
        moduleApiMonitor.onApiEnter(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.IAppLogTransfer",
            "com.bytedance.ttgame.sdk.module.account.AppLogTransferService",
            "sendSwitchLoginBegin",
            arrayOf(),
            "void"
        )
        // No try/finally surrounds this call, so if the tracker throws, onApiExit below is
        // skipped.
        SwitchLoginTracker.sendSwitchLoginBegin()
        moduleApiMonitor.onApiExit(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.IAppLogTransfer",
            "com.bytedance.ttgame.sdk.module.account.AppLogTransferService",
            "sendSwitchLoginBegin",
            arrayOf(),
            "void",
        )
    }

    override fun sendSwitchLoginCheckResult(result: Boolean) {
        moduleApiMonitor.onApiEnter(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.IAppLogTransfer",
            "com.bytedance.ttgame.sdk.module.account.AppLogTransferService",
            "sendSwitchLoginCheckResult",
            arrayOf("boolean"),
            "void"
        )
        // The monitor receives only the "boolean" type name, and the actual result value goes only
        // to the tracker.
        SwitchLoginTracker.sendSwitchLoginCheckResult(result)
        moduleApiMonitor.onApiExit(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.IAppLogTransfer",
            "com.bytedance.ttgame.sdk.module.account.AppLogTransferService",
            "sendSwitchLoginCheckResult",
            arrayOf("boolean"),
            "void",
        )
    }

}
