/*
 * Applies a native optimisation with the given number at most once per process, on API 28 and
 * above. The synchronized method and the mallocOptimized flag make repeat calls return after the
 * first success.
 */
package com.bytedance.common.jato.boost;

import android.os.Build;
import android.util.Log;

import com.bytedance.common.jato.NativeLibLoader;

public class MalloptOptimizer {

    private static final String TAG = "MalloptOptimizer";

    static {
        NativeLibLoader.loadLibrary();
    }

    private static boolean mallocOptimized = false;

    /**
     * The do-while(false) gives each check a break exit. A false native result, or a caught
     * UnsatisfiedLinkError or NoSuchMethodError, leaves the flag unset, so a later call retries.
     */
    public static synchronized void optimize(int num) {
        do {
            if (mallocOptimized) {
                break;
            }
            if (Build.VERSION.SDK_INT < 28) {
                break;
            }
            try {
                if (nMalloptOptimize(num)) {
                    mallocOptimized = true;
                    Log.d(TAG, "opt success");
                } else {
                    Log.d(TAG, "opt failed");
                }
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "UnsatisfiedLinkError", e);
                e.printStackTrace();
            } catch (NoSuchMethodError e) {
                Log.e(TAG, "NoSuchMethodError", e);
                e.printStackTrace();
            }
        } while (false);
    }

    private static native boolean nMalloptOptimize(int num);
}
