/*
 * Guards System.loadLibrary with a flag and the class lock, so the library is loaded at most once
 * per process. A failed load is logged and tried again on the next call, and every caller learns
 * the outcome from the returned flag.
 */
package com.bytedance.common.jato;

import android.util.Log;

/**
 * Loads libjato once. Called from many static blocks, so it never throws.
 */
public class NativeLibLoader {
    private static volatile boolean sLoaded;

    public static synchronized boolean loadLibrary() {
        if (!sLoaded) {
            try {
                System.loadLibrary("jato");
                sLoaded = true;
            } catch (Throwable e) {
                Log.e("Jato", "load libjato failed, " + e);
            }
        }
        return sLoaded;
    }

    public static boolean isLibraryLoaded() {
        return sLoaded;
    }

    public static boolean isAvailable() {
        return sLoaded;
    }
}
