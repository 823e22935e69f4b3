/*
 * Replaces an Activity's private mHandler with a ProxyHandler that forwards messages to the
 * original handler. hook() must run first to resolve the field by reflection. hookActivity then
 * reads each activity's handler and writes the proxy back at the field's memory offset. The
 * fragment helpers point a fragment host's mHandler at the same proxy, but only when that host
 * holds the activity's original handler.
 */
package com.bytedance.common.jato.boost.handler;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.bytedance.common.jato.util.FieldSwapUtil;
import com.bytedance.common.jato.util.ReflectUtil;

import java.lang.reflect.Field;

public class ActivityHandlerHook {
    private static Field mHandlerField;
    private static Class activityClass;

    /**
     * A failed class or field lookup surfaces as an exception to the caller, leaving the fields
     * for hookActivity unset or partly set.
     */
    public static void hook() {
        activityClass = ReflectUtil.findClass("android.app.Activity");
        mHandlerField = ReflectUtil.findField(activityClass, "mHandler");
        mHandlerField.setAccessible(true);
    }

    public static void hookActivity(Activity activity) {
        if (activityClass == null || mHandlerField == null) {
            return;
        }
        Handler origin = null;
        try {
            origin = (Handler) mHandlerField.get(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (origin == null) {
            return;
        }
        // The proxy uses the original handler's looper, so forwarded messages run on the same
        // thread as before.
        ProxyHandler proxyHandler = new ProxyHandler(origin.getLooper());
        long offset = FieldSwapUtil.getFieldOffset(mHandlerField);
        // Binding before the swap means the proxy never has a null target once it is visible in
        // the field. Messages already queued keep the original handler as their target; only
        // messages sent through the field afterwards pass through the proxy.
        proxyHandler.bind("ACT_H_", origin);
        FieldSwapUtil.putObject(activity, offset, proxyHandler);
    }

    private static boolean injectFragmentHandler(Activity activity, ProxyHandler handlerProxy) {
        // Below Android M this step is skipped and reported as success.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean ret;
        // If the platform step fails, the AndroidX step is not attempted.
        ret = injectFragmentHandlerFor(activity, "android.app.Activity", "android.app.FragmentController", handlerProxy);
        if (!ret) {
            return false;
        }
        if (isClassAssignable(activity, "androidx.fragment.app.FragmentActivity")) {
            ret = injectFragmentHandlerFor(activity, "androidx.fragment.app.FragmentActivity", "androidx.fragment.app.FragmentController", handlerProxy);
        }
        return ret;
    }

    private static boolean injectFragmentHandlerFor(Activity activity, String fragmentClassName, String fragmentControllerClassName,
                                                    ProxyHandler handlerProxy) {
        long start = SystemClock.uptimeMillis();
        try {
            Class fragmentClass = ReflectUtil.findClass(fragmentClassName);
            Class fragmentControllerClass = ReflectUtil.findClass(fragmentControllerClassName);
            Field mFragmentsField = ReflectUtil.findField(fragmentClass, "mFragments");
            mFragmentsField.setAccessible(true);
            Object mFragmentsObj = mFragmentsField.get(activity);
            Field mHostField = ReflectUtil.findField(fragmentControllerClass, "mHost");
            mHostField.setAccessible(true);
            Object mHostObj = mHostField.get(mFragmentsObj);
            Handler origin = (Handler) ReflectUtil.getFieldValue(mHostObj, "mHandler");
            // Swaps only when the host still holds the handler the proxy wraps; otherwise the
            // field is left alone and true is still returned.
            if (origin == handlerProxy.getTarget()) {
                long offset = FieldSwapUtil.getFieldOffset(ReflectUtil.findField(mHostObj.getClass(), "mHandler"));
                FieldSwapUtil.putObject(mHostObj, offset, handlerProxy);
            }
            return true;
        } catch (Exception e) {
            Log.e("SimpleHandler", "inject " + fragmentClassName + "[" + (SystemClock.uptimeMillis() - start) + "ms] Err", e);
        }
        return false;
    }

    private static boolean isClassAssignable(Activity activity, String fragmentActivityClassName) {
        try {
            Class clazz = Class.forName(fragmentActivityClassName);
            if (clazz == null) {
                return false;
            }
            // 判断activity是否是其子类（间接子类也算）
            return clazz.isAssignableFrom(activity.getClass());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
