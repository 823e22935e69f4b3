/*
 * Wraps native boost and unboost calls that run only when JatoXL is initialized and the native
 * library is already loaded; this class never loads the library itself.
 */
package com.bytedance.common.jato.boost;

import com.bytedance.common.jato.JatoXL;
import com.bytedance.common.jato.NativeLibLoader;

public class WaitingForGCBoost {
    private static native boolean nBoost(int boostConfig);
    private static native boolean nUnboost();

    /**
     * Bit values meant to be OR-ed into boostConfig, e.g. 1 | 4 = 5.
     */
    public static final int BOOST_FLAG_1 = 1;
    public static final int BOOST_FLAG_2 = 2;
    public static final int BOOST_FLAG_4 = 4;

    /**
     * Returns false without calling native code when either precondition fails.
     */
    public static boolean boost(int boostConfig) {
        if (JatoXL.isInited() && NativeLibLoader.isLibraryLoaded()) {
            return nBoost(boostConfig);
        }
        return false;
    }

    public static boolean unboost() {
        if (JatoXL.isInited() && NativeLibLoader.isLibraryLoaded()) {
            return nUnboost();
        }
        return false;
    }
}
