/*
 * Wraps a seamless login service implementation and reports each interface call to a monitor
 * before and after forwarding it unchanged. Each method calls `onProxyApiEnter` on the wrapped
 * object's `moduleApiMonitor`, delegates, then calls `onProxyApiExit` with the same tag, class
 * names, method name, parameter type names and return type. The tag passed is
 * "account:impl:DEFAULT" rather than a seamless-specific one, so these calls are grouped under
 * that tag by the monitor.
 */
package com.bytedance.ttgame.module.seamless;

import android.app.Activity;

/**
 * New interface methods need a wrapper of the same shape here, or they will not be monitored.
 */
public 
class Proxy__SeamlessLoginService implements com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService {
    /**
     * Created once in the constructor; its `moduleApiMonitor` is read on every call.
     */
    private com.bytedance.ttgame.module.seamless.SeamlessLoginService proxy;
    public Proxy__SeamlessLoginService() {
        this.proxy = new com.bytedance.ttgame.module.seamless.SeamlessLoginService();
    } 

    
    /**
     * Calls made through the returned reference reach the implementation directly, without either
     * monitor notification.
     */
    public com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService getProxy() {
        return this.proxy;
    } 

    /**
     * Results reach the caller through the callback, so the exit notification marks only when the
     * forwarding call returns, not when accounts are delivered.
     */
    public  void getSeamlessLoginAccounts(Activity activity, com.bytedance.ttgame.rocketapi.account.IAccountCallback callback) {
        this.proxy.moduleApiMonitor.onProxyApiEnter("account:impl:DEFAULT", "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService", "com.bytedance.ttgame.module.seamless.SeamlessLoginService", "getSeamlessLoginAccounts", new String[]{"android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"}, "void");
        this.proxy.getSeamlessLoginAccounts(activity, callback);
        this.proxy.moduleApiMonitor.onProxyApiExit("account:impl:DEFAULT", "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService", "com.bytedance.ttgame.module.seamless.SeamlessLoginService", "getSeamlessLoginAccounts", new String[]{"android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"}, "void");
    } 

    public  boolean isSeamlessLoginEnabled() {
        this.proxy.moduleApiMonitor.onProxyApiEnter("account:impl:DEFAULT", "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService", "com.bytedance.ttgame.module.seamless.SeamlessLoginService", "isSeamlessLoginEnabled", new String[]{}, "boolean");
        // Held in a local so the exit notification runs before the result is returned.
        boolean enabled = this.proxy.isSeamlessLoginEnabled();
        this.proxy.moduleApiMonitor.onProxyApiExit("account:impl:DEFAULT", "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService", "com.bytedance.ttgame.module.seamless.SeamlessLoginService", "isSeamlessLoginEnabled", new String[]{}, "boolean");
        return enabled;
    } 

    /**
     * As with the other callback methods, exit is reported only when the delegate returns
     * normally; a thrown exception skips it.
     */
    public  void linkSeamlessAccount(Activity activity, com.bytedance.ttgame.rocketapi.account.IAccountCallback callback) {
        this.proxy.moduleApiMonitor.onProxyApiEnter("account:impl:DEFAULT", "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService", "com.bytedance.ttgame.module.seamless.SeamlessLoginService", "linkSeamlessAccount", new String[]{"android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"}, "void");
        this.proxy.linkSeamlessAccount(activity, callback);
        this.proxy.moduleApiMonitor.onProxyApiExit("account:impl:DEFAULT", "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService", "com.bytedance.ttgame.module.seamless.SeamlessLoginService", "linkSeamlessAccount", new String[]{"android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"}, "void");
    } 

    /**
     * The only wrapper here without an `Activity` parameter, so its type array starts with the
     * login info type.
     */
    public  void seamlessLogin(com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginInfo info, com.bytedance.ttgame.rocketapi.account.IAccountCallback callback) {
        this.proxy.moduleApiMonitor.onProxyApiEnter("account:impl:DEFAULT", "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService", "com.bytedance.ttgame.module.seamless.SeamlessLoginService", "seamlessLogin", new String[]{"com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginInfo", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"}, "void");
        this.proxy.seamlessLogin(info, callback);
        this.proxy.moduleApiMonitor.onProxyApiExit("account:impl:DEFAULT", "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService", "com.bytedance.ttgame.module.seamless.SeamlessLoginService", "seamlessLogin", new String[]{"com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginInfo", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"}, "void");
    } 

    /**
     * Takes three arguments, and the type array lists all three in declaration order.
     */
    public  void unlinkSeamlessAccount(Activity activity, com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessUnlinkInfo info, com.bytedance.ttgame.rocketapi.account.IAccountCallback callback) {
        this.proxy.moduleApiMonitor.onProxyApiEnter("account:impl:DEFAULT", "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService", "com.bytedance.ttgame.module.seamless.SeamlessLoginService", "unlinkSeamlessAccount", new String[]{"android.app.Activity", "com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessUnlinkInfo", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"}, "void");
        this.proxy.unlinkSeamlessAccount(activity, info, callback);
        this.proxy.moduleApiMonitor.onProxyApiExit("account:impl:DEFAULT", "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService", "com.bytedance.ttgame.module.seamless.SeamlessLoginService", "unlinkSeamlessAccount", new String[]{"android.app.Activity", "com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessUnlinkInfo", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"}, "void");
    } 
}
