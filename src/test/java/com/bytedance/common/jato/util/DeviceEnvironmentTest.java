/*
 * Pins what DeviceEnvironment reports under this Robolectric setup: SDK 35, the same value through
 * the ro.build.version.sdk property, not rooted, not an emulator, and preview SDK 0.
 */
package com.bytedance.common.jato.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceEnvironmentTest {

    @Test
    public void reportsTheRuntimeAndDevice() {
        assertEquals(35, DeviceEnvironment.getSdkVersion());
        assertEquals("35", DeviceEnvironment.getSystemProperty("ro.build.version.sdk"));
        assertFalse(DeviceEnvironment.isRooted());
        assertFalse(DeviceEnvironment.isEmulator());
        assertEquals(0, DeviceEnvironment.getPreviewSdkVersion());
    }
}
