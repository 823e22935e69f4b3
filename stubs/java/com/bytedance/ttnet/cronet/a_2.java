/*
 * Stand-in for the TTNet network stack (com.bytedance.ttnet): what Cronet asks the app for.
 */
package com.bytedance.ttnet.cronet;

public abstract class a_2 {
    public abstract String getDeviceId();

    public abstract String getAppId();

    public abstract String getAppName();

    public abstract String getChannel();

    public abstract String getBypassBOEJSON();

    public abstract String getGetDomainDefaultJSON();

    public abstract boolean loggerDebug();
}
