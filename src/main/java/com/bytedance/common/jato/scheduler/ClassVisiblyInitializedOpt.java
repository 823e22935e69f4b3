/*
 * Declares three native switches; the native library loads when the class first initializes.
 */
package com.bytedance.common.jato.scheduler;

import com.bytedance.common.jato.NativeLibLoader;

public class ClassVisiblyInitializedOpt {
    static {
        NativeLibLoader.loadLibrary();
    }

    public static native void setUseMembarrier(boolean use);

    public static native void setMax(int max);

    public static native void enable();
}
