/*
 * Checks that after HandlerHookManager.init with the activity, view and Choreographer flags,
 * followed by attach, the mHandler fields of an activity, the Choreographer and the view root hold
 * ProxyHandler instances. It also checks that a frame callback still arrives through the proxied
 * Choreographer handler. The fields are read by name through ReflectUtil, so the test follows the
 * platform's private field names.
 */
package com.bytedance.common.jato.boost.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.bytedance.common.jato.util.ReflectUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HandlerHookManagerTest {

    @Test
    public void activityAndChoreographerHandlersAreProxiedAndStillDeliver() {
        // The three flags are OR-ed into one mask, and the activity is built only after init and
        // attach.
        HandlerHookManager.init(HandlerHookManager.ACTIVITY_HOOK | HandlerHookManager.VIEW_HOOK
                | HandlerHookManager.CHOREOGRAPHER_HOOK);
        HandlerHookManager.attach(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Handler activityHandler = (Handler) ReflectUtil.getFieldValue(activity, "mHandler");
        assertTrue(activityHandler instanceof ProxyHandler);
        assertEquals("ACT_H_Handler", activityHandler.toString());
        assertTrue(ReflectUtil.getFieldValue(Choreographer.getInstance(), "mHandler") instanceof ProxyHandler);

        // The view root is read from the decor view's mParent only after the main looper has run
        // its queued messages.
        shadowOf(Looper.getMainLooper()).idle();
        Object viewRoot = ReflectUtil.getFieldValue(activity.getWindow().getDecorView(), "mParent");
        assertTrue(ReflectUtil.getFieldValue(viewRoot, "mHandler").toString().startsWith("VRI_H_"));

        // A one-element array lets the lambda record the call.
        boolean[] frame = new boolean[1];
        Choreographer.getInstance().postFrameCallback(time -> frame[0] = true);
        // 100 ms of shadow time spans several frame intervals, so by the check below the callback
        // has run through the proxied handler.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(frame[0]);
    }
}
