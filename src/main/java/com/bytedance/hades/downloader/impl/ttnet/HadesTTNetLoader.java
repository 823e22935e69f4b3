/*
 * Starts TTNet for the downloader only when TTNetInit does not already hold a depend. In that case
 * it probes for a Rocket SDK class chosen by the server region. When no such class is found, it
 * gives Keva the context and runs TTNetInitializer. When one is found, it only logs an error and
 * leaves TTNet alone.
 */
package com.bytedance.hades.downloader.impl.ttnet;

import android.content.Context;
import android.util.Log;

import com.bytedance.hades.downloader.api.DownloaderDepend;
import com.bytedance.keva.KevaBuilder;
import com.bytedance.ttnet.TTNetInit;

public class HadesTTNetLoader {
    private static final String TAG = "Hades-J";

    public static void init(Context context, DownloaderDepend depend) {
        boolean initd = false;
        // Any Throwable here, such as TTNet classes being absent at runtime, is treated the same
        // as "not yet initialised".
        try {
            if (TTNetInit.getTTNetDepend() != null) {
                initd = true;
            }
        } catch (Throwable e) {
            initd = false;
        }
        if (initd) {
            return;
        } else {
            if (! hasRocketSdk(depend.getServerRegion())) {
                Log.i(TAG, "init ttnet by Hades，this can only run in test mode，online mode please init GSDK first");

                KevaBuilder.getInstance().setContext(context);
                TTNetInitializer.init(context, depend);
            } else {
                Log.e(TAG, "has GSDK, but ttnet not init!");
            }
        }
    }

    private static boolean hasRocketSdk(int region) {
        try {
            // Region 0 probes the RocketCn class and every other value probes Rocket. Any failure
            // to load, including linkage errors, counts as the SDK being absent.
            if (region == 0) {
                Class.forName("com.bytedance.ttgame" + "." + "rocketapi." + "RocketCn");
            } else {
                Class.forName("com.bytedance.ttgame" + "." + "rocketapi." + "Rocket");
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
