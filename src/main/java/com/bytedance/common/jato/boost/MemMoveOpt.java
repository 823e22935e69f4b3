/*
 * Two one-shot entry points that initialise ByteHook and pass library-name and symbol arrays to
 * native code. Each has its own volatile done flag. They return -1 when already done, when the
 * native library does not load, or when the native method cannot be linked; otherwise they return
 * the native result.
 */
package com.bytedance.common.jato.boost;

import android.content.Context;
import android.util.Log;

import com.bytedance.android.bytehook.ByteHook;
import com.bytedance.common.jato.NativeLibLoader;

public class MemMoveOpt {

    private static final String TAG = "MemMoveOpt";

    private static volatile boolean nonSimdDone = false;
    private static volatile boolean simdDone = false;

    public static int runNonSimdMemMove(final Context context, 
                                      final String[] aFnLibs, final String[] aFnSymbols) {
        if (nonSimdDone) {
            return -1;
        }
        if (!NativeLibLoader.loadLibrary()) {
            return -1;
        }

        // ByteHook.init runs on every attempt that passes both checks, including retries after a
        // link error.
        ByteHook.init();

        int ret = -1;
        try {
            ret = nNonSimdMemMove(aFnLibs, aFnSymbols);
            // The flag is set whatever value native code returns, so a negative result still
            // blocks later calls. It stays false only after a caught link error.
            nonSimdDone = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError", e);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "NoSuchMethodError", e);
        }
        return ret;
    }

    /**
     * maxPages, startDelayMs and repeat are passed to native code unchanged. The flag and return
     * rules match runNonSimdMemMove.
     */
    public static int runSimdMemMove(final int maxPages,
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
            ret = nSimdMemMove(maxPages, aFnLibs, aFnSymbols, startDelayMs, repeat);
            simdDone = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError", e);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "NoSuchMethodError", e);
        }
        return ret;
    }

    private static native int nNonSimdMemMove(String[] libNames, String[] symbols);
    private static native int nSimdMemMove(int maxPages, String[] libNames, String[] symbols, long startDelayMs, boolean repeat);

}
