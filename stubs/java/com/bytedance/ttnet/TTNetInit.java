/*
 * Stand-in for the TTNet network stack (com.bytedance.ttnet): keeps the depend, the environment
 * and the context it is started with; requests themselves go through okhttp3.
 */
package com.bytedance.ttnet;

import android.app.Application;
import android.content.Context;

public class TTNetInit {
    /** The network environment. */
    public enum a_2 {
        DEBUG, RELEASE
    }

    private static volatile e depend;
    private static volatile a_2 env = a_2.RELEASE;
    private static volatile Context context;
    private static volatile boolean cronetKernelReady;

    public static e getTTNetDepend() {
        return depend;
    }

    public static void setTTNetDepend(e ttnetDepend) {
        depend = ttnetDepend;
    }

    public static void setEnv(a_2 environment) {
        env = environment;
    }

    public static a_2 getEnv() {
        return env;
    }

    public static void tryInitTTNet(Context ctx, Application application, Object apiProcessHook,
                                    Object monitorProcessHook, Object commandListener, boolean isMainProcess) {
        context = application != null ? application : ctx;
    }

    public static void forceInitCronetKernel() {
        cronetKernelReady = context != null;
    }

    public static boolean isCronetKernelReady() {
        return cronetKernelReady;
    }
}
