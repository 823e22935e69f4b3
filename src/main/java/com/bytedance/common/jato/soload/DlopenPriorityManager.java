/*
 * Passes a priority and keep flag to native code on API 23 and later, once the native library
 * loads. Older platforms and load failure return quietly; exceptions are printed.
 */
package com.bytedance.common.jato.soload;

import android.os.Build;

import com.bytedance.common.jato.NativeLibLoader;

public class DlopenPriorityManager {
    public static void guardDlopenThreadPriority(int priority, boolean keep){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (!NativeLibLoader.loadLibrary()) {
            return;
        }

        try {
            nGuardDlopenThreadPriority(priority, keep);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private native static void nGuardDlopenThreadPriority(int priority, boolean keep);
}
