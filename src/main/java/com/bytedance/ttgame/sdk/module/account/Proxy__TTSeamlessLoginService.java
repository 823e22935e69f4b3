/*
 * Wraps one TTSeamlessLoginService instance behind the ITTSeamlessLoginService interface so that
 * each interface call is reported to that instance's moduleApiMonitor. Each of the five methods
 * follows the same order: call onProxyApiEnter, make the delegated call with the caller's
 * arguments unchanged, then call onProxyApiExit with the same six descriptors. The wrapped
 * instance supplies both the behaviour and the monitor, so they share one lifetime.
 */
package com.bytedance.ttgame.sdk.module.account;

import android.app.Activity;

import com.bytedance.ttgame.rocketapi.account.IAccountCallback;
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginInfo;
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessUnlinkInfo;
import com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService;

public class Proxy__TTSeamlessLoginService implements ITTSeamlessLoginService {

    /**
     * Set once in the constructor and never reassigned here. It is both the delegate for every
     * call and the owner of the moduleApiMonitor used for reporting.
     */
    private TTSeamlessLoginService proxy;

    /**
     * Builds its own TTSeamlessLoginService with the no-argument constructor, so each proxy has a
     * separate delegate and nothing is injected from outside.
     */
    public Proxy__TTSeamlessLoginService() {
        proxy = new TTSeamlessLoginService();
    }

    /**
     * Returns the inner service typed as the interface. Calls made directly on it reach
     * TTSeamlessLoginService without the enter and exit reports this class adds.
     */
    public ITTSeamlessLoginService getProxy() {
        return proxy;
    }

    @Override
    public void getSeamlessLoginAccounts(Activity activity, IAccountCallback callback) {
        // The six arguments are, in order: a module tag, the interface name, the implementing
        // class name, the method name, the parameter type names and the return type name. The exit
        // call below repeats them exactly, so the two reports can be matched.
        this.proxy.moduleApiMonitor.onProxyApiEnter(
                "account:impl:toutiao",
                "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService",
                "com.bytedance.ttgame.sdk.module.account.TTSeamlessLoginService",
                "getSeamlessLoginAccounts",
                new String[]{"android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"},
                "void");

        // Exit is reported as soon as this call returns, without waiting for anything delivered
        // later through callback. If the call throws, the exception propagates and onProxyApiExit
        // is not reached, so only the enter report is made.
        this.proxy.getSeamlessLoginAccounts(activity, callback);

        this.proxy.moduleApiMonitor.onProxyApiExit(
                "account:impl:toutiao",
                "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService",
                "com.bytedance.ttgame.sdk.module.account.TTSeamlessLoginService",
                "getSeamlessLoginAccounts",
                new String[]{"android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"},
                "void");
    }

    @Override
    public boolean isSeamlessLoginEnabled() {
        // A method with no parameters passes an empty type array rather than null.
        this.proxy.moduleApiMonitor.onProxyApiEnter(
                "account:impl:toutiao",
                "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService",
                "com.bytedance.ttgame.sdk.module.account.TTSeamlessLoginService",
                "isSeamlessLoginEnabled",
                new String[]{},
                "boolean");

        // The result is held in ret so the exit report can run before returning. The value itself
        // is passed back unchanged.
        boolean ret = this.proxy.isSeamlessLoginEnabled();

        this.proxy.moduleApiMonitor.onProxyApiExit(
                "account:impl:toutiao",
                "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService",
                "com.bytedance.ttgame.sdk.module.account.TTSeamlessLoginService",
                "isSeamlessLoginEnabled",
                new String[]{},
                "boolean");
        return ret;
    }

    @Override
    public void linkSeamlessAccount(Activity activity, IAccountCallback callback) {
        this.proxy.moduleApiMonitor.onProxyApiEnter(
                "account:impl:toutiao",
                "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService",
                "com.bytedance.ttgame.sdk.module.account.TTSeamlessLoginService",
                "linkSeamlessAccount",
                new String[]{"android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"},
                "void");

        // Linking follows the same enter, delegate, exit sequence. The Activity and callback reach
        // the service exactly as the caller supplied them.
        this.proxy.linkSeamlessAccount(activity, callback);

        this.proxy.moduleApiMonitor.onProxyApiExit(
                "account:impl:toutiao",
                "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService",
                "com.bytedance.ttgame.sdk.module.account.TTSeamlessLoginService",
                "linkSeamlessAccount",
                new String[]{"android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"},
                "void");
    }

    @Override
    public void seamlessLogin(SeamlessLoginInfo loginInfo, IAccountCallback callback) {
        this.proxy.moduleApiMonitor.onProxyApiEnter(
                "account:impl:toutiao",
                "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService",
                "com.bytedance.ttgame.sdk.module.account.TTSeamlessLoginService",
                "seamlessLogin",
                new String[]{"com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginInfo", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"},
                "void");

        // loginInfo is forwarded as given. This layer makes no null check, so any validation is
        // left to the service.
        this.proxy.seamlessLogin(loginInfo, callback);

        this.proxy.moduleApiMonitor.onProxyApiExit(
                "account:impl:toutiao",
                "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService",
                "com.bytedance.ttgame.sdk.module.account.TTSeamlessLoginService",
                "seamlessLogin",
                new String[]{"com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginInfo", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"},
                "void");
    }

    @Override
    public void unlinkSeamlessAccount(Activity activity, SeamlessUnlinkInfo unlinkInfo, IAccountCallback callback) {
        this.proxy.moduleApiMonitor.onProxyApiEnter(
                "account:impl:toutiao",
                "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService",
                "com.bytedance.ttgame.sdk.module.account.TTSeamlessLoginService",
                "unlinkSeamlessAccount",
                new String[]{"android.app.Activity", "com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessUnlinkInfo", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"},
                "void");

        // All three arguments are forwarded in the order received. The three-entry type array
        // above lists their types in that same order.
        this.proxy.unlinkSeamlessAccount(activity, unlinkInfo, callback);

        this.proxy.moduleApiMonitor.onProxyApiExit(
                "account:impl:toutiao",
                "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService",
                "com.bytedance.ttgame.sdk.module.account.TTSeamlessLoginService",
                "unlinkSeamlessAccount",
                new String[]{"android.app.Activity", "com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessUnlinkInfo", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"},
                "void");
    }
}
