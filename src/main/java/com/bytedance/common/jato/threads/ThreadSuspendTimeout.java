package com.bytedance.common.jato.threads;

import com.bytedance.common.jato.NativeLibLoader;

/**
 * Loading the native library in the static block binds both native methods before either can be
 * called.
 */
public class ThreadSuspendTimeout {
    static {
        // 确保so加载
        NativeLibLoader.loadLibrary();
    }

    /**
     * 修改线程挂起超时时间 (秒) (异步)
     * @param timeoutSeconds
     */
    public static native void setSuspendTimeoutInSeconds(long timeoutSeconds);

    /**
     * 修改线程挂起超时时间 (秒) (同步)
     * @param timeoutSeconds
     */
    public static native void setSuspendTimeoutInSecondsSync(long timeoutSeconds);
}
