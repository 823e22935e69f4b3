/*
 * Mirrors the memmove entry points for memcpy: two one-shot calls, each guarded by its own
 * volatile flag, initialise ByteHook and hand the library and symbol arrays to native code. They
 * return -1 when already done, when loading fails, or on a caught link error, and otherwise return
 * the native result.
 */
package com.bytedance.common.jato.boost;

import android.content.Context;
import android.util.Log;

import com.bytedance.android.bytehook.ByteHook;
import com.bytedance.common.jato.NativeLibLoader;

public class MemcpyOpt {
    private static final String TAG = "MemcpyOpt";

    private static volatile boolean nonSimdDone = false;
    private static volatile boolean simdDone = false;

    public static int runNonSimdMemcpy(final Context context,
                                  final String[] aFnLibs, final String[] aFnSymbols) {
        if (nonSimdDone) {
            return -1;
        }
        if (!NativeLibLoader.loadLibrary()) {
            return -1;
        }

        // ByteHook is initialised before the native call on every attempt that reaches this point.
        ByteHook.init();

        int ret = -1;
        try {
            ret = nNonSimdMemcpy(aFnLibs, aFnSymbols);
            // Set once native code returns, whatever the value. A caught UnsatisfiedLinkError or
            // NoSuchMethodError leaves it false, so a later call can retry.
            nonSimdDone = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError", e);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "NoSuchMethodError", e);
        }
        return ret;
    }

    /**
     * The extra arguments are forwarded unchanged. The done flag here is independent of the
     * non-SIMD one, so each variant can run once.
     */
    public static int runSimdMemcpy(final int maxPages,
                                         final String[] aFnLibs, final String[] aFnSymbols,
                                         final long startDelayMs, final boolean repeat) {
        if (simdDone) {
            return -1;
        }
        if (!NativeLibLoader.loadLibrary()) {
            return -1;
        }

        ByteHook.init();

        int ret = -1;
        try {
            ret = nSimdMemcpy(maxPages, aFnLibs, aFnSymbols, startDelayMs, repeat);
            simdDone = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError", e);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "NoSuchMethodError", e);
        }
        return ret;
    }

    private static native int nNonSimdMemcpy(String[] libNames, String[] symbols);
    private static native int nSimdMemcpy(int maxPages, String[] libNames, String[] symbols, long startDelayMs, boolean repeat);
}
