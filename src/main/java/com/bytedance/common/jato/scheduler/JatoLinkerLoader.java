/*
 * Loads the jatolinker library at most once per process and returns false on rooted devices. The
 * method is synchronized, so concurrent callers do not race. A failed load is swallowed and tried
 * again next call.
 */
package com.bytedance.common.jato.scheduler;

import com.bytedance.common.jato.util.DeviceEnvironment;

import compatible.standard.NativeLoadCompat;

public class JatoLinkerLoader {
    private static boolean loaded;

    public static synchronized boolean loadLinker() {
        if (DeviceEnvironment.isRooted()) {
            return false;
        }

        if (loaded) {
            return true;
        }

        NativeLoadCompat.prepare();
        try {
            System.loadLibrary("jatolinker");
            loaded = true;
        } catch (Throwable ignored) {

        }
        return loaded;
    }
}
