/*
 * Static native entry points, with the library loaded when the class initialises. prePageFault
 * forwards its two arguments and discards the boolean result, and the other three natives are
 * called directly.
 */
package com.bytedance.common.jato.boost;

import com.bytedance.common.jato.NativeLibLoader;

public class PrePageFaultOpt {

    static {
        NativeLibLoader.loadLibrary();
    }

    public static void prePageFault(int lengthThresholdInK,int chunkSize) {
        prePageFaultInner(lengthThresholdInK,chunkSize);
    }

    public static native void munlockInBackground();

    private static native boolean prePageFaultInner(int lengthThresholdInK,int chunkSize);

    public static native boolean mlockCodeItem(int offsetThresholdInK);

    public static native boolean reclaimCodeItem(int offsetThresholdInK);

}
