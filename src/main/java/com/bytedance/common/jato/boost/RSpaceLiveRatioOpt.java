/*
 * Bridges two native calls that tune and reset a region-space live-ratio setting. The native
 * library is loaded once, when the class is first initialized. Both wrappers skip the native call
 * below Android O. They log linkage errors from a missing or mismatched native method instead of
 * rethrowing them.
 */
package com.bytedance.common.jato.boost;

import android.os.Build;
import android.util.Log;

import com.bytedance.common.jato.NativeLibLoader;

public class RSpaceLiveRatioOpt {
    private static final String TAG = "RSpaceLiveRatio";

    static {
        NativeLibLoader.loadLibrary();
    }
    /**
     * Returns the native result, or -1 below Android O or when the native method cannot be linked;
     * any other throwable propagates to the caller.
     */
    public static int regionSpaceLiveRatioOpt(int from, int to) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return -1;
        }
        int ret = -1;
        try {
            ret = nRegionSpaceLiveRatioOpt(from, to);
            Log.d(TAG, "regionSpaceLiveRatioOpt ret = " + ret);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError", e);
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "NoSuchMethodError", e);
            e.printStackTrace();
        }
        return ret;
    }

    public static void resetRegionSpaceLiveRatioOpt() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            nResetRegionSpaceLiveRatioOpt();
            Log.d(TAG, "resetRegionSpaceLiveRatioOpt");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError", e);
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "NoSuchMethodError", e);
            e.printStackTrace();
        }
    }
    private static native int nRegionSpaceLiveRatioOpt(int from, int to);
    private static native void nResetRegionSpaceLiveRatioOpt();
}
