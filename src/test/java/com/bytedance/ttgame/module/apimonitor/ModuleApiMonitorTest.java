/*
 * Checks that ModuleApiMonitor's static listener sees every phase of a proxied module call in
 * order, and that a listener that throws never reaches the caller. The listener is static, so the
 * instance calls made here reach the same listener the proxy uses.
 */
package com.bytedance.ttgame.module.apimonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.GameSdk;
import com.bytedance.ttgame.module.push.Proxy__PushService;
import com.bytedance.ttgame.module.push.PushService;
import com.bytedance.ttgame.module.push.api.IPushService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModuleApiMonitorTest {
    private final ModuleApiMonitor monitor = new ModuleApiMonitor();
    private final String[] none = new String[]{};

    @After
    public void clear() {
        // Clearing the static listener keeps a recording or throwing lambda from one test alive in
        // the next.
        ModuleApiMonitor.setListener(null);
    }

    @Test
    public void aProxiedCallReachesTheImplAndIsSeenInOrder() {
        GameSdk.start(RuntimeEnvironment.getApplication());
        List<String> seen = new ArrayList<>();
        // Each event becomes "phase:impl:bool", where the bool shows whether cost is non-negative:
        // enter phases carry a negative cost and exits a measured one.
        ModuleApiMonitor.setListener((phase, module, service, impl, method, cost) -> seen.add(phase + ":" + impl + ":" + (cost >= 0)));
        IPushService push = ModuleManager.INSTANCE.getService(IPushService.class);
        assertTrue(push instanceof Proxy__PushService);
        push.areNotificationEnabled();
        String impl = PushService.class.getName();
        assertEquals(List.of("PROXY_ENTER:" + impl + ":false", "API_ENTER:" + impl + ":false", "API_EXIT:" + impl + ":true",
                "PROXY_EXIT:" + impl + ":true"), seen);
        // An exit with no matching enter still reaches the listener, as the fifth entry, but its
        // cost is negative.
        monitor.onApiExit("m:impl:DEFAULT", "I", "Impl", "unpaired", none, "void");
        assertEquals("API_EXIT:Impl:false", seen.get(4));
    }

    @Test
    public void neverThrowsIntoTheModule() {
        ModuleApiMonitor.setListener((phase, module, service, impl, method, cost) -> {
            throw new IllegalStateException("listener fails");
        });
        // Null arguments and a throwing listener must both be absorbed; the test passes only if
        // neither call throws.
        monitor.onApiEnter(null, null, null, null, null, null);
        monitor.onApiExit(null, null, null, null, null, null);
    }
}
