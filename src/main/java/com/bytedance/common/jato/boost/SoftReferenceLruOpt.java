/*
 * Enables a native soft-reference policy once per process, configured by a time limit and a GC
 * count.
 */
package com.bytedance.common.jato.boost;

import android.os.Build;
import android.util.Log;

import com.bytedance.common.jato.NativeLibLoader;

public class SoftReferenceLruOpt {
    private static final String TAG = "SoftReferenceLruOpt";
    private static boolean enabled = false;

    private static native int nEnable(long policy, int gcCount);

    /**
     * Synchronized so concurrent callers cannot both reach the native call. The flag is set only
     * when the native code returns 1, so a failed attempt may be retried. Errors such as
     * UnsatisfiedLinkError are not Exceptions and are not caught here.
     */
    public static synchronized void enable(long maxMs, int maxGcCount) {
        if (enabled) {
            Log.d(TAG, "already enable");
            return;
        }
        if (NativeLibLoader.loadLibrary() && Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
            try {
                int result = nEnable(maxMs, maxGcCount);
                if (result == 1) {
                    SoftReferenceLruOpt.enabled = true;
                    Log.i(TAG, "enable success.");
                } else {
                    Log.e(TAG, "enable failed.");
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception occurred:" + e.getMessage());
            }
        }
    }
}
