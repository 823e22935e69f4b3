/*
 * Wraps a view's ViewRootImpl mHandler in a ProxyHandler. init() must run first to resolve the
 * hidden getViewRootImpl method and the mHandler field. hookViewRoot then reads the handler and
 * writes the proxy at the field's offset.
 */
package com.bytedance.common.jato.boost.handler;

import android.os.Handler;
import android.view.View;

import com.bytedance.common.jato.util.FieldSwapUtil;
import com.bytedance.common.jato.util.ReflectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewRootHandlerHook {
    private static Class viewRootImplClass;
    private static Field viewRootHandlerField;
    private static Method getViewRootImplMethod;

    public static void init() {
        getViewRootImplMethod = ReflectUtil.findMethod(View.class, "getViewRootImpl", new Class[0]);
        getViewRootImplMethod.setAccessible(true);
        viewRootImplClass = ReflectUtil.findClass("android.view.ViewRootImpl");
        viewRootHandlerField = ReflectUtil.findField(viewRootImplClass, "mHandler");
        viewRootHandlerField.setAccessible(true);
    }

    public static void hookViewRoot(View view) {
        if (getViewRootImplMethod == null || viewRootImplClass == null || viewRootHandlerField == null) {
            return;
        }
        Object viewRootImplObj = null;
        Handler handler = null;
        try {
            viewRootImplObj = getViewRootImplMethod.invoke(view);
            // A view not attached to a window has no ViewRootImpl, so nothing is hooked.
            if (viewRootImplObj == null) {
                return;
            }
            handler = (Handler) viewRootHandlerField.get(viewRootImplObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler == null) {
            return;
        }
        ProxyHandler proxyHandler = new ProxyHandler(handler.getLooper());
        long offset = FieldSwapUtil.getFieldOffset(viewRootHandlerField);
        // Bound before the swap, so the proxy has its target as soon as it is reachable through
        // the field.
        proxyHandler.bind("VRI_H_", handler);
        FieldSwapUtil.putObject(viewRootImplObj, offset, proxyHandler);
    }
}
