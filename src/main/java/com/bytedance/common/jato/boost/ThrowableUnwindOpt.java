/*
 * Calls a native unwind optimization on API levels above 28, loading the native library first.
 */
package com.bytedance.common.jato.boost;

import android.os.Build;

import com.bytedance.common.jato.NativeLibLoader;

public class ThrowableUnwindOpt {

    public static void optimizeUnwind() {
        if (Build.VERSION.SDK_INT > 28) {
            NativeLibLoader.loadLibrary();
            try {
                // The boolean result is ignored, and only Exceptions are caught.
                optimizeFileExistUnwind();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private static native boolean optimizeFileExistUnwind();

}
