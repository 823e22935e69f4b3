/*
 * Checks that test initialisation alone brings up the network stack. It installs this package's
 * TTNetDependImpl and CronetDependAdapter into the dependency managers and gives Keva a context,
 * and the Cronet kernel then reports itself ready.
 */
package com.bytedance.hades.downloader.impl.ttnet;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bytedance.hades.HadesTestSupport;
import com.bytedance.keva.KevaBuilder;
import com.bytedance.ttnet.TTNetInit;

import org.chromium.CronetAppProviderManager;
import org.chromium.CronetDependManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HadesTTNetLoaderTest {

    @Test
    public void engineInitBringsUpTheNetworkStackWithoutTheSdk() {
        HadesTestSupport.init();
        assertTrue(TTNetInit.getTTNetDepend() instanceof TTNetDependImpl);
        // assertSame requires the one shared adapter instance in both managers, not merely an
        // equal one.
        assertSame(CronetDependAdapter.instance, CronetDependManager.inst().getAdapter());
        assertSame(CronetDependAdapter.instance, CronetAppProviderManager.inst().getAdapter());
        assertTrue(KevaBuilder.getInstance().getContext() != null);
        assertTrue(TTNetInit.isCronetKernelReady());
    }
}
