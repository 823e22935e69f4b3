package com.bytedance.push;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push SDK's entry (push-i18n), which is not served by a public registry. Only
 * click tracking is called: the real SDK reports the click to its push server; this one logs the
 * click and keeps it in {@link #getTrackedClicks()}.
 */
public final class b {

    private static final b INSTANCE = new b();

    private final List<g_2> trackedClicks = new CopyOnWriteArrayList<>();

    public static b getPushService() {
        return INSTANCE;
    }

    public void trackClickPush(Context context, g_2 message, boolean fromNotification, String eventExtra) {
        trackedClicks.add(message);
        Log.i("PushSdk", "click push " + message.id + " fromNotification=" + fromNotification + " extra=" + eventExtra);
    }

    /** The messages whose click was tracked, oldest first. */
    public List<g_2> getTrackedClicks() {
        return trackedClicks;
    }
}
