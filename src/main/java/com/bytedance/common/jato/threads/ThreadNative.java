/*
 * Declares the native thread calls, which can be reached only from inside this package. The static
 * block loads libjato before any of these methods is bound; if the load fails, calling one of them
 * throws UnsatisfiedLinkError.
 */
package com.bytedance.common.jato.threads;

import com.bytedance.common.jato.NativeLibLoader;

/**
 * The thread natives of libjato.
 */
class ThreadNative {
    static {
        NativeLibLoader.loadLibrary();
    }

    static native int nativeGetThreadTid(Thread thread);

    static native boolean nativeSuspendThread(int tid);

    static native boolean nativeResumeThread(int tid);

    static native boolean nativeSuspendThreadByName(String name);

    static native boolean nativeResumeThreadByName(String name);

    static native ThreadInfo[] nativeGetAllThreadInfo(boolean excludeAnr);

    static native int[] nativeGetThreadStats(int tid);
}
