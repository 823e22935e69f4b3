package com.bytedance.ttgame.module.apimonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModuleApiMonitorTest {
    private final ModuleApiMonitor monitor = new ModuleApiMonitor();
    private final String[] none = new String[]{};

    @After
    public void clear() {
        ModuleApiMonitor.setListener(null);
    }

    @Test
    public void pairsEachExitWithItsEnterInOrder() {
        List<String> seen = new ArrayList<>();
        ModuleApiMonitor.setListener((phase, module, service, impl, method, cost) -> seen.add(phase + ":" + method + ":" + (cost >= 0)));
        monitor.onProxyApiEnter("m:impl:DEFAULT", "I", "Impl", "call", none, "void");
        monitor.onApiEnter("m:impl:DEFAULT", "I", "Impl", "call", none, "void");
        monitor.onApiExit("m:impl:DEFAULT", "I", "Impl", "call", none, "void");
        monitor.onProxyApiExit("m:impl:DEFAULT", "I", "Impl", "call", none, "void");
        monitor.onApiExit("m:impl:DEFAULT", "I", "Impl", "unpaired", none, "void");
        assertEquals(List.of("PROXY_ENTER:call:false", "API_ENTER:call:false", "API_EXIT:call:true",
                "PROXY_EXIT:call:true", "API_EXIT:unpaired:false"), seen);
    }

    @Test
    public void neverThrowsIntoTheModule() {
        ModuleApiMonitor.setListener((phase, module, service, impl, method, cost) -> {
            throw new IllegalStateException("listener fails");
        });
        monitor.onApiEnter(null, null, null, null, null, null);
        monitor.onApiExit(null, null, null, null, null, null);
        assertTrue(true);
    }
}
