/*
 * Turns on a native GC-wait tweak at most once per process, and only on API levels 29 through 34
 * inclusive.
 */
package com.bytedance.common.jato.boost;

import android.os.Build;
import android.util.Log;

import com.bytedance.common.jato.NativeLibLoader;

public class RemoveWaitingForGCOpt {
    private static final String TAG = "RemoveWaitingForGCOpt";
    private static volatile boolean enabled = false;

    /**
     * The flag is set before the native call. A false result or a linkage error therefore still
     * blocks every later attempt, and repeat calls simply return false.
     */
    public static boolean enable(boolean isMainThread) {
        if (enabled) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Build.VERSION.SDK_INT > 34) {
            return false;
        }
        NativeLibLoader.loadLibrary();
        try {
            enabled = true;
            return nEnable(isMainThread);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError", e);
            return false;
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "NoSuchMethodError", e);
            return false;
        }
    }

    private static native boolean nEnable(boolean isMainThread);
}
