package com.bytedance.common.jato.soload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.android.bytehook.ByteHook;
import com.bytedance.common.jato.scheduler.JatoLinkerLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NativeLoadingTest {

    @Test
    public void librariesLoadAndSoLoadStaysOffOutsideItsApiRange() {
        assertTrue(JatoLinkerLoader.loadLinker());
        assertEquals(0, ByteHook.init());
        DlopenPriorityManager.guardDlopenThreadPriority(-10, true);
        SoLoad.init();
        SoLoad.start();
        assertEquals(0, SoLoad.dlopenLibrary(RuntimeEnvironment.getApplication(), "jato"));
        StaticJNIOpt.init();
    }

    @Test
    public void installProfileKeepsOnlyTheWantedProfile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), StaticJNIOpt.PROFILE_DIR);
        assertTrue(dir.mkdirs());
        File wanted = new File(dir, "md5wanted");
        File stale = new File(dir, "md5stale");
        assertTrue(wanted.createNewFile() && stale.createNewFile());
        StaticJNIOpt.installProfile(app, "profile.txt", "md5wanted");
        assertTrue(wanted.exists());
        assertFalse(stale.exists());
    }
}
