/*
 * On API levels above 30 only, loads the native library and calls the native optimisation. Its
 * result is discarded, and only Exceptions are caught and printed.
 */
package com.bytedance.common.jato.boost;

import android.os.Build;

import com.bytedance.common.jato.NativeLibLoader;

public class HiddenApiOpt {

    private static native boolean nOptimize();

    public static void optimize() {
        if (Build.VERSION.SDK_INT <= 30) {
            return;
        }
        NativeLibLoader.loadLibrary();
        try {
            nOptimize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
