/*
 * Verifies that the compressed native library is decoded only after the service has been
 * initialized with a config. It also checks that the decoded libjato.so matches the copy on
 * java.library.path byte for byte, and that exactly one duration event goes through the config's
 * reporter.
 */
package com.bytedance.ttgame.module.compress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.compress.api.CompressConfig;
import com.bytedance.ttgame.module.compress.api.ICompressService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompressServiceTest {

    @Test
    public void loadWaitsForInitThenDecodesTheModuleAndReportsItsDurations() throws Exception {
        CompressService notInitialized = new CompressService();
        // Without init, doSoLoad returns quietly and leaves nothing decoded.
        notInitialized.doSoLoad();
        assertFalse(notInitialized.isSoDecoded());

        Application app = RuntimeEnvironment.getApplication();
        ModuleManager.INSTANCE.init(app);
        ICompressService service = ModuleManager.INSTANCE.getService(ICompressService.class);
        List<String> events = new ArrayList<>();
        // The third config argument is the reporter; each call is flattened to "name meta metric"
        // so the single event can be checked as one string.
        service.init(app, new CompressConfig(app.getSharedPreferences("zoin", Context.MODE_PRIVATE), null,
                (name, meta, metric, extra) -> events.add(name + " " + meta + " " + metric)));
        service.doSoLoad();
        assertTrue(service.isSoDecoded());
        // Comparing with the java.library.path copy proves that the decoded file is complete, not
        // just present.
        assertArrayEquals(Files.readAllBytes(new File(System.getProperty("java.library.path"), "libjato.so").toPath()),
                Files.readAllBytes(new File(service.getSoDecompressDir(), "libjato.so").toPath()));
        assertEquals(1, events.size());
        // Only the prefix is checked because the duration value differs from run to run.
        assertTrue(events.get(0).startsWith("mgame_quality_compress {\"module\":\"gsdk_zoin_compress\"} {\"duration\":"));
    }
}
