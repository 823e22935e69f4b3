/*
 * Loads the native library when the class initialises, then runs the native init only on API 33 or
 * 34. Only Exceptions are caught and printed.
 */
package com.bytedance.common.jato.boost;

import android.os.Build;

import com.bytedance.common.jato.NativeLibLoader;

public class HandleGetEnvOpt {

    private static native void nativeInit();

    static {
        NativeLibLoader.loadLibrary();
    }

    public static void init() {
        if (Build.VERSION.SDK_INT >= 33 && Build.VERSION.SDK_INT <= 34) {
            try {
                nativeInit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
