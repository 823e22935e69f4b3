/*
 * On API 21 through 30 only, loads the native library on demand and calls the native optimisation.
 * Its boolean result is discarded, and only Exceptions are caught and printed.
 */
package com.bytedance.common.jato.boost;

import android.os.Build;

import com.bytedance.common.jato.NativeLibLoader;

public class DecodeJObjectOpt {

    private static native boolean nOptimizeDecodeJObject();

    public static void optimize() {
        if (Build.VERSION.SDK_INT > 30 || Build.VERSION.SDK_INT < 21) {
            return;
        }
        NativeLibLoader.loadLibrary();
        try {
            nOptimizeDecodeJObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
