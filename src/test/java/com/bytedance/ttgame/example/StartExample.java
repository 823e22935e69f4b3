package com.bytedance.ttgame.example;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.GameSdk;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.compress.api.CompressConfig;
import com.bytedance.ttgame.module.compress.api.ICompressService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The example that the README's start command runs: the host app's part only. It starts the
 * stand-in server and the SDK, then asks ModuleManager for each module service in the build and
 * calls its entry once, printing what comes back. Each area adds its one call below.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty("gsdk.server", server.url());
        try {
            GameSdk.start(RuntimeEnvironment.getApplication());
            IMainInternalService main = ModuleManager.INSTANCE.getService(IMainInternalService.class);
            print("SDK started", "app " + main.getSdkConfig().appId + ", device " + main.getDeviceId()
                    + ", pay_host " + main.getUrl("pay_host"));
            ICompressService compress = ModuleManager.INSTANCE.getService(ICompressService.class);
            compress.init(RuntimeEnvironment.getApplication(), new CompressConfig(null, null, null));
            compress.doSoLoad();
            print("compress", "decoded " + compress.isSoDecoded() + " in " + compress.getSoDecompressDir());
        } finally {
            System.clearProperty("gsdk.server");
            server.stop();
        }
    }

    private static void print(String what, Object result) {
        System.out.println("[example] " + what + ": " + result);
    }
}
