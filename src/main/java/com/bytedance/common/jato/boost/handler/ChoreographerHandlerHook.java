/*
 * Wraps the Choreographer's private mHandler in a ProxyHandler at most once per process. init()
 * resolves the field. hookChoreographer then swaps in the proxy through the field offset. Later
 * calls return early because the proxy is already stored.
 */
package com.bytedance.common.jato.boost.handler;

import android.os.Handler;
import android.view.Choreographer;

import com.bytedance.common.jato.util.FieldSwapUtil;
import com.bytedance.common.jato.util.ReflectUtil;

import java.lang.reflect.Field;

public class ChoreographerHandlerHook {
    private static Field choreographerHandlerField;
    private static volatile ProxyHandler choreographerHook;

    public static void init() {
        choreographerHandlerField = ReflectUtil.findField(Choreographer.class, "mHandler");
        choreographerHandlerField.setAccessible(true);
    }

    public static void hookChoreographer(Choreographer choreographer) {
        if (choreographerHandlerField == null || choreographer == null) {
            return;
        }
        // Choreographer.getInstance() returns a per-thread instance, so only the first
        // choreographer passed here is hooked.
        if (choreographerHook != null) {
            return;
        }
        Handler origin = null;
        try {
            origin = (Handler) choreographerHandlerField.get(choreographer);
        } catch (IllegalAccessException e) {
            return;
        }
        if (origin == null) {
            return;
        }
        choreographerHook = new ProxyHandler(origin.getLooper());
        long offset = FieldSwapUtil.getFieldOffset(choreographerHandlerField);
        choreographerHook.bind("CH_H_", origin);
        FieldSwapUtil.putObject(choreographer, offset, choreographerHook);
    }
}
