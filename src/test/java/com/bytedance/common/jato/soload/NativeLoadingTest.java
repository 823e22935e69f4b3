/*
 * Loads the linker, ByteHook and the SoLoad machinery in one sequence, and checks StaticJNIOpt's
 * profile install. The first test builds an app directory in which a base.apk path sits beside
 * lib/arm64/libjato.so, copied from java.library.path. It points a ContextWrapper's
 * getPackageCodePath there before calling SoLoad.dlopenLibrary. The second test seeds the profile
 * directory with a stale file and checks that installProfile copies the asset under the wanted
 * name and removes the rest.
 */
package com.bytedance.common.jato.soload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.bytedance.android.bytehook.ByteHook;
import com.bytedance.common.jato.scheduler.JatoLinkerLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NativeLoadingTest {

    @Test
    public void librariesLoadAndSoLoadStaysOffOutsideItsApiRange() throws Exception {
        // loadLinker returns true here and ByteHook.init returns 0; SoLoad.init and start follow.
        assertTrue(JatoLinkerLoader.loadLinker());
        assertEquals(0, ByteHook.init());
        DlopenPriorityManager.guardDlopenThreadPriority(-10, true);
        SoLoad.init();
        SoLoad.start();
        // an installed app with the library extracted, which SoLoad would open if it were on
        File apkDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app");
        File lib = new File(apkDir, "lib/arm64/libjato.so");
        // mkdirs returns true only when it creates the directories, so this also asserts that they
        // did not exist before.
        assertTrue(lib.getParentFile().mkdirs());
        Files.copy(new File(System.getProperty("java.library.path"), "libjato.so").toPath(), lib.toPath());
        // Only getPackageCodePath is changed, and base.apk itself is never created.
        Context installed = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageCodePath() {
                return new File(apkDir, "base.apk").getPath();
            }
        };
        // 0 is the result with this installed layout.
        assertEquals(0, SoLoad.dlopenLibrary(installed, "jato"));
        StaticJNIOpt.init();
    }

    @Test
    public void installProfileCopiesTheWantedProfileAndDeletesTheOthers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), StaticJNIOpt.PROFILE_DIR);
        assertTrue(dir.mkdirs());
        // Named differently from "md5wanted", so installProfile has to delete it.
        File stale = new File(dir, "md5stale");
        assertTrue(stale.createNewFile());
        StaticJNIOpt.installProfile(app, "gsdk_config.json", "md5wanted");
        assertArrayEquals(app.getAssets().open("gsdk_config.json").readAllBytes(),
                Files.readAllBytes(new File(dir, "md5wanted").toPath()));
        assertFalse(stale.exists());
    }
}
