/*
 * Wraps a GooglePlaySeamlessService that it creates itself and forwards each IThirdSeamlessService
 * call to it. Around every forwarded call it reports proxy entry and exit to that service's
 * moduleApiMonitor. getProxy hands out the wrapped instance, so calls made on that instance
 * directly skip this proxy monitoring.
 */
package com.bytedance.ttgame.sdk.module.account.platform.google_play;

import android.app.Activity;

import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.sdk.module.account.platform.api.IThirdSeamlessService;

public class Proxy__GooglePlaySeamlessService implements IThirdSeamlessService {

    /**
     * Assigned only in the constructor, so every call reaches the same instance.
     */
    private GooglePlaySeamlessService proxy;

    public Proxy__GooglePlaySeamlessService() {
        proxy = new GooglePlaySeamlessService();
    }

    /**
     * Returns the wrapped instance itself, not this proxy.
     */
    public IThirdSeamlessService getProxy() {
        return proxy;
    }

    @Override
    public void getSessionId(Activity activity, ICallback callback) {
        // Exit is reported only if the call returns normally; a thrown exception skips
        // onProxyApiExit.
        proxy.moduleApiMonitor.onProxyApiEnter("account:impl:platform_google_play", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdSeamlessService", "com.bytedance.ttgame.sdk.module.account.platform.google_play.GooglePlaySeamlessService", "getSessionId", new String[]{"android.app.Activity", "com.bytedance.ttgame.framework.module.callback.ICallback"}, "void");
        proxy.getSessionId(activity, callback);
        proxy.moduleApiMonitor.onProxyApiExit("account:impl:platform_google_play", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdSeamlessService", "com.bytedance.ttgame.sdk.module.account.platform.google_play.GooglePlaySeamlessService", "getSessionId", new String[]{"android.app.Activity", "com.bytedance.ttgame.framework.module.callback.ICallback"}, "void");
    }

    @Override
    public void isAuthenticated(Activity activity, ICallback callback) {
        // Same pattern as getSessionId: enter, forward, exit, with no handling of exceptions in
        // between.
        proxy.moduleApiMonitor.onProxyApiEnter("account:impl:platform_google_play", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdSeamlessService", "com.bytedance.ttgame.sdk.module.account.platform.google_play.GooglePlaySeamlessService", "isAuthenticated", new String[]{"android.app.Activity", "com.bytedance.ttgame.framework.module.callback.ICallback"}, "void");
        proxy.isAuthenticated(activity, callback);
        proxy.moduleApiMonitor.onProxyApiExit("account:impl:platform_google_play", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdSeamlessService", "com.bytedance.ttgame.sdk.module.account.platform.google_play.GooglePlaySeamlessService", "isAuthenticated", new String[]{"android.app.Activity", "com.bytedance.ttgame.framework.module.callback.ICallback"}, "void");
    }


}
