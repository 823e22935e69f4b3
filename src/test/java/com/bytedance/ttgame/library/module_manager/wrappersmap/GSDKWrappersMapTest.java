/*
 * Checks that __GSDKWrappersMap__.wrappersMap turns a short group:artifact coordinate into its
 * full coordinate with version.
 */
package com.bytedance.ttgame.library.module_manager.wrappersmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GSDKWrappersMapTest {

    @Test
    public void shortCoordinateGivesFullCoordinate() {
        assertEquals("com.bytedance.platform.gsdk.transplanted:thread:1.0.20-8a8f6415",
                __GSDKWrappersMap__.wrappersMap.get("com.bytedance.platform.gsdk.transplanted:thread"));
        // A coordinate that only shares part of the group gets no entry.
        assertNull(__GSDKWrappersMap__.wrappersMap.get("com.bytedance.platform:thread"));
    }
}
