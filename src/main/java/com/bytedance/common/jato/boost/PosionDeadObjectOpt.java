/*
 * Calls the native bypass once per process on API 29 through 33. It returns -1 when outside that
 * range, when already run, or when the native method cannot be linked, and otherwise returns the
 * native result.
 */
package com.bytedance.common.jato.boost;

import android.os.Build;
import android.util.Log;

import com.bytedance.common.jato.NativeLibLoader;

public class PosionDeadObjectOpt {
    private static final String TAG = "PosionDeadObjectOpt";

    /**
     * Becomes true once the native call returns, whatever the result, and stays false after a
     * caught link error.
     */
    private static volatile boolean bypassed = false;

    static {
        NativeLibLoader.loadLibrary();
    }

    public static int bypassPoisonDeadObjects() {
        if (Build.VERSION.SDK_INT < 29 || Build.VERSION.SDK_INT > 33) {
            return -1;
        }
        if (bypassed) {
            return -1;
        }
        int ret = -1;
        try {
            ret = nBypassPoisonDeadObjects();
            bypassed = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError", e);
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "NoSuchMethodError", e);
            e.printStackTrace();
        }
        return ret;
    }

    private static native int nBypassPoisonDeadObjects();
}
