/*
 * On API 30 to 34, and only in 64-bit processes, loads the native library and passes spinMax to
 * native code. Nothing guards against repeated calls, and errors from the native call are not
 * caught here.
 */
package com.bytedance.common.jato.boost;

import android.os.Build;
import android.os.Process;

import com.bytedance.common.jato.NativeLibLoader;

public class MutexOpt {

    private static native void exclusiveLockSpinOptInternal(int spinMax);

    public static void optimizeExclusiveLockSpin(int spinMax) {
        if (Build.VERSION.SDK_INT < 30 || Build.VERSION.SDK_INT > 34) {
            return;
        }
        if (!Process.is64Bit()) {
            return;
        }
        NativeLibLoader.loadLibrary();
        exclusiveLockSpinOptInternal(spinMax);
    }

}
