/*
 * Wraps a push service implementation so that every interface call is reported to a monitor before
 * and after it is forwarded. Each public method follows the same three steps: it calls
 * `onProxyApiEnter` on the wrapped object's `moduleApiMonitor`, delegates to the same-named method
 * with unchanged arguments, then calls `onProxyApiExit` with identical descriptor values. The
 * descriptor is a fixed tag string, the interface and implementation class names, the method name,
 * an array of parameter type names and the return type name. No state is kept besides the single
 * wrapped instance, and no arguments are checked or changed here.
 */
package com.bytedance.ttgame.module.push;

import java.util.Calendar;

/**
 * Implements the push service interface only by forwarding, so any new interface method needs a
 * matching wrapper built the same way, or the monitor will not see it.
 */
public 
class Proxy__PushService implements com.bytedance.ttgame.module.push.api.IPushService {
    /**
     * The wrapped implementation, created once in the constructor and never reassigned; its
     * `moduleApiMonitor` field is read on every call, so the monitor must be set before any method
     * is used.
     */
    private com.bytedance.ttgame.module.push.PushService proxy;
    /**
     * Each proxy builds its own implementation instance rather than receiving one, so two proxies
     * never share the wrapped object.
     */
    public Proxy__PushService() {
        this.proxy = new com.bytedance.ttgame.module.push.PushService();
    } 

    
    /**
     * Returns the wrapped implementation typed as the interface; calls made through this reference
     * go straight to it and skip both monitor notifications.
     */
    public com.bytedance.ttgame.module.push.api.IPushService getProxy() {
        return this.proxy;
    } 

    /**
     * Overload taking a `long` time; its descriptor lists "long" as the third parameter type,
     * which is what tells the monitor this overload apart from the `Calendar` one with the same
     * name.
     */
    public  void addLocalNotification(String firstText, String secondText, long time, String extra, com.bytedance.ttgame.module.push.api.PushInfo info, com.bytedance.ttgame.module.push.api.ILocalPushCallback callback) {
        // The type-name array is written out by hand and must stay in step with the parameter
        // list, or the monitor will record a signature that does not exist.
        this.proxy.moduleApiMonitor.onProxyApiEnter("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "addLocalNotification", new String[]{"java.lang.String", "java.lang.String", "long", "java.lang.String", "com.bytedance.ttgame.module.push.api.PushInfo", "com.bytedance.ttgame.module.push.api.ILocalPushCallback"}, "void");
        this.proxy.addLocalNotification(firstText, secondText, time, extra, info, callback);
        // This exit notification runs only after the delegate returns normally; if the delegate
        // throws, the exception propagates and no exit is reported for the matching enter.
        this.proxy.moduleApiMonitor.onProxyApiExit("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "addLocalNotification", new String[]{"java.lang.String", "java.lang.String", "long", "java.lang.String", "com.bytedance.ttgame.module.push.api.PushInfo", "com.bytedance.ttgame.module.push.api.ILocalPushCallback"}, "void");
    } 

    /**
     * Overload taking a `Calendar`; the descriptor names "java.util.Calendar" as the third type,
     * while the method name is the same as the `long` version.
     */
    public  void addLocalNotification(String firstText, String secondText, Calendar calendar, String extra, com.bytedance.ttgame.module.push.api.PushInfo info, com.bytedance.ttgame.module.push.api.ILocalPushCallback callback) {
        this.proxy.moduleApiMonitor.onProxyApiEnter("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "addLocalNotification", new String[]{"java.lang.String", "java.lang.String", "java.util.Calendar", "java.lang.String", "com.bytedance.ttgame.module.push.api.PushInfo", "com.bytedance.ttgame.module.push.api.ILocalPushCallback"}, "void");
        this.proxy.addLocalNotification(firstText, secondText, calendar, extra, info, callback);
        this.proxy.moduleApiMonitor.onProxyApiExit("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "addLocalNotification", new String[]{"java.lang.String", "java.lang.String", "java.util.Calendar", "java.lang.String", "com.bytedance.ttgame.module.push.api.PushInfo", "com.bytedance.ttgame.module.push.api.ILocalPushCallback"}, "void");
    } 

    /**
     * Registers a push callback with the wrapped service; the single-entry array reports its one
     * parameter type.
     */
    public  void addPushCallback(com.bytedance.ttgame.module.push.api.IPushCallback callback) {
        this.proxy.moduleApiMonitor.onProxyApiEnter("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "addPushCallback", new String[]{"com.bytedance.ttgame.module.push.api.IPushCallback"}, "void");
        this.proxy.addPushCallback(callback);
        this.proxy.moduleApiMonitor.onProxyApiExit("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "addPushCallback", new String[]{"com.bytedance.ttgame.module.push.api.IPushCallback"}, "void");
    } 

    /**
     * Same argument shape as the `Calendar` overload of `addLocalNotification`, so only the method
     * name string separates the two in monitor records.
     */
    public  void addRepeatDayLocalNotification(String firstText, String secondText, Calendar calendar, String extra, com.bytedance.ttgame.module.push.api.PushInfo info, com.bytedance.ttgame.module.push.api.ILocalPushCallback callback) {
        this.proxy.moduleApiMonitor.onProxyApiEnter("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "addRepeatDayLocalNotification", new String[]{"java.lang.String", "java.lang.String", "java.util.Calendar", "java.lang.String", "com.bytedance.ttgame.module.push.api.PushInfo", "com.bytedance.ttgame.module.push.api.ILocalPushCallback"}, "void");
        this.proxy.addRepeatDayLocalNotification(firstText, secondText, calendar, extra, info, callback);
        this.proxy.moduleApiMonitor.onProxyApiExit("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "addRepeatDayLocalNotification", new String[]{"java.lang.String", "java.lang.String", "java.util.Calendar", "java.lang.String", "com.bytedance.ttgame.module.push.api.PushInfo", "com.bytedance.ttgame.module.push.api.ILocalPushCallback"}, "void");
    } 

    /**
     * Same argument shape as the `long` overload of `addLocalNotification`; the method name string
     * is the only descriptor field that differs.
     */
    public  void addRepeatLocalNotification(String firstText, String secondText, long time, String extra, com.bytedance.ttgame.module.push.api.PushInfo info, com.bytedance.ttgame.module.push.api.ILocalPushCallback callback) {
        this.proxy.moduleApiMonitor.onProxyApiEnter("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "addRepeatLocalNotification", new String[]{"java.lang.String", "java.lang.String", "long", "java.lang.String", "com.bytedance.ttgame.module.push.api.PushInfo", "com.bytedance.ttgame.module.push.api.ILocalPushCallback"}, "void");
        this.proxy.addRepeatLocalNotification(firstText, secondText, time, extra, info, callback);
        this.proxy.moduleApiMonitor.onProxyApiExit("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "addRepeatLocalNotification", new String[]{"java.lang.String", "java.lang.String", "long", "java.lang.String", "com.bytedance.ttgame.module.push.api.PushInfo", "com.bytedance.ttgame.module.push.api.ILocalPushCallback"}, "void");
    } 

    /**
     * The only wrapper with a leading `int` parameter, so its type array starts with "int" and has
     * seven entries instead of six.
     */
    public  void addRepeatMonthLocalNotification(int count, String firstText, String secondText, Calendar calendar, String extra, com.bytedance.ttgame.module.push.api.PushInfo info, com.bytedance.ttgame.module.push.api.ILocalPushCallback callback) {
        this.proxy.moduleApiMonitor.onProxyApiEnter("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "addRepeatMonthLocalNotification", new String[]{"int", "java.lang.String", "java.lang.String", "java.util.Calendar", "java.lang.String", "com.bytedance.ttgame.module.push.api.PushInfo", "com.bytedance.ttgame.module.push.api.ILocalPushCallback"}, "void");
        this.proxy.addRepeatMonthLocalNotification(count, firstText, secondText, calendar, extra, info, callback);
        this.proxy.moduleApiMonitor.onProxyApiExit("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "addRepeatMonthLocalNotification", new String[]{"int", "java.lang.String", "java.lang.String", "java.util.Calendar", "java.lang.String", "com.bytedance.ttgame.module.push.api.PushInfo", "com.bytedance.ttgame.module.push.api.ILocalPushCallback"}, "void");
    } 

    /**
     * Forwards a weekly repeating notification request; the descriptor matches the day variant
     * apart from the method name.
     */
    public  void addRepeatWeekLocalNotification(String firstText, String secondText, Calendar calendar, String extra, com.bytedance.ttgame.module.push.api.PushInfo info, com.bytedance.ttgame.module.push.api.ILocalPushCallback callback) {
        this.proxy.moduleApiMonitor.onProxyApiEnter("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "addRepeatWeekLocalNotification", new String[]{"java.lang.String", "java.lang.String", "java.util.Calendar", "java.lang.String", "com.bytedance.ttgame.module.push.api.PushInfo", "com.bytedance.ttgame.module.push.api.ILocalPushCallback"}, "void");
        this.proxy.addRepeatWeekLocalNotification(firstText, secondText, calendar, extra, info, callback);
        this.proxy.moduleApiMonitor.onProxyApiExit("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "addRepeatWeekLocalNotification", new String[]{"java.lang.String", "java.lang.String", "java.util.Calendar", "java.lang.String", "com.bytedance.ttgame.module.push.api.PushInfo", "com.bytedance.ttgame.module.push.api.ILocalPushCallback"}, "void");
    } 

    /**
     * The only push wrapper with a non-void return; its descriptor reports "boolean" as the return
     * type and an empty parameter array.
     */
    public  boolean areNotificationEnabled() {
        this.proxy.moduleApiMonitor.onProxyApiEnter("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "areNotificationEnabled", new String[]{}, "boolean");
        // The result is held in a local so the exit notification can run before the value is
        // returned.
        boolean notificationEnabled = this.proxy.areNotificationEnabled();
        this.proxy.moduleApiMonitor.onProxyApiExit("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "areNotificationEnabled", new String[]{}, "boolean");
        return notificationEnabled;
    } 

    /**
     * Forwards the flag unchanged; the monitor receives only its type name, not its value.
     */
    public  void enableNotification(boolean enable) {
        this.proxy.moduleApiMonitor.onProxyApiEnter("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "enableNotification", new String[]{"boolean"}, "void");
        this.proxy.enableNotification(enable);
        this.proxy.moduleApiMonitor.onProxyApiExit("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "enableNotification", new String[]{"boolean"}, "void");
    } 

    /**
     * No arguments, so both notifications pass an empty type array.
     */
    public  void removeAllLocalNotification() {
        this.proxy.moduleApiMonitor.onProxyApiEnter("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "removeAllLocalNotification", new String[]{}, "void");
        this.proxy.removeAllLocalNotification();
        this.proxy.moduleApiMonitor.onProxyApiExit("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "removeAllLocalNotification", new String[]{}, "void");
    } 

    /**
     * The key string is forwarded as given, and the monitor sees only the type "java.lang.String",
     * not the key.
     */
    public  void removeLocalNotification(String key) {
        this.proxy.moduleApiMonitor.onProxyApiEnter("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "removeLocalNotification", new String[]{"java.lang.String"}, "void");
        this.proxy.removeLocalNotification(key);
        this.proxy.moduleApiMonitor.onProxyApiExit("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "removeLocalNotification", new String[]{"java.lang.String"}, "void");
    } 

    /**
     * Forwards the flag as given; whatever effect it has on later callback registration happens
     * inside the wrapped service.
     */
    public  void setUseDefaultPushCallback(boolean useDefault) {
        this.proxy.moduleApiMonitor.onProxyApiEnter("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "setUseDefaultPushCallback", new String[]{"boolean"}, "void");
        this.proxy.setUseDefaultPushCallback(useDefault);
        this.proxy.moduleApiMonitor.onProxyApiExit("push:impl:DEFAULT", "com.bytedance.ttgame.module.push.api.IPushService", "com.bytedance.ttgame.module.push.PushService", "setUseDefaultPushCallback", new String[]{"boolean"}, "void");
    } 
}
