/*
 * Runs the TTNet start-up that HadesTTNetLoader calls. On an x86 device it first switches TTNet to
 * its DEBUG environment. It then registers CronetDependAdapter and a TTNetDependImpl, calls one of
 * two AppConfig setters depending on API level, and finally starts TTNet and forces the Cronet
 * kernel. A Throwable at any step stops the rest of the sequence and is only printed.
 */
package com.bytedance.hades.downloader.impl.ttnet;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.bytedance.hades.downloader.api.DownloaderDepend;
import com.bytedance.ttnet.TTNetInit;
import com.bytedance.ttnet.config.AppConfig;

public class TTNetInitializer {

    public static void init(Context context, DownloaderDepend depend) {
        try {
            // From API 21 the first entry of SUPPORTED_ABIS is tested; before that, the older
            // CPU_ABI field is. For example, "x86_64" also contains "x86" and takes the debug
            // path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.SUPPORTED_ABIS.length > 0 && Build.SUPPORTED_ABIS[0].contains("x86")) {
                    TTNetInit.setEnv(TTNetInit.a_2.DEBUG);
                    com.bytedance.ttnet.debug.b.b(context, true);
                }
            } else {
                if (Build.CPU_ABI.contains("x86")) {
                    TTNetInit.setEnv(TTNetInit.a_2.DEBUG);
                    com.bytedance.ttnet.debug.b.b(context, true);
                }
            }

            CronetDependAdapter.init(depend);
            TTNetInit.setTTNetDepend(new TTNetDependImpl(context, depend));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                AppConfig.a(context).c(true);
            } else {
                AppConfig.a(context).d(true);
            }
            // The context is cast to Application. A non-Application context therefore throws
            // ClassCastException here, after both depends are already registered, and the catch
            // swallows it.
            TTNetInit.tryInitTTNet(context, (Application) context, null, null, null, true);
            TTNetInit.forceInitCronetKernel();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
