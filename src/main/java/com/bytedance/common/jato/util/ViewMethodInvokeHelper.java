/*
 * Forwards View class work to native code, but only when NativeLibLoader reports the library as
 * available. One method passes a class with context, attribute and style objects to
 * invokeViewConstruct; the other passes just the class to getViewConstructMethod.
 */
package com.bytedance.common.jato.util;

import com.bytedance.common.jato.NativeLibLoader;

public final class ViewMethodInvokeHelper {
    public static final String TAG = "ViewMethodInvokeHelper";

    public static boolean invokeViewConstructByAttrs(Class<?> clzItem, Object contextStub, Object attrStub, Object sDefStyleStub) {
        if (NativeLibLoader.isAvailable()) {
            invokeViewConstruct(clzItem, contextStub, attrStub, sDefStyleStub);
        }
        // Availability is read again for the return value, so false tells the caller that the
        // native call was skipped.
        return NativeLibLoader.isAvailable();
    }

    public static boolean warmUpViewConstructMethod(Class<?> clzItem) {
        if (NativeLibLoader.isAvailable()) {
            getViewConstructMethod(clzItem);
        }
        return NativeLibLoader.isAvailable();
    }

    private static native void invokeViewConstruct(Class<?> cls, Object context, Object attrSet, Object defStyValue);

    private static native void getViewConstructMethod(Class<?> cls);
}
