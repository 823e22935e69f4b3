/*
 * Declares native controls whose effects live in native code. The static block loads the native
 * library when the class first initializes, before any of these methods can be called.
 */
package com.bytedance.common.jato.memory.los;

import com.bytedance.common.jato.NativeLibLoader;

public class HeapLargeObjectExclusion {
    static {
        NativeLibLoader.loadLibrary();
    }

    public native static boolean nativeExcludeLOS();

    public native static boolean nativeSetLargeObjectThreshold(int size);

    public native static long getLargeObjectAllocatedBytes();

    public native static void nativeLargeObjectThresholdBalance(float lowMemThreshold, float memUtilization, long maxSize);

    public native static void needGcBlock(boolean need);

    public native static void nativeUseNewFree();

    public native static void nativeShadowHookWhenVtableFail();
}
