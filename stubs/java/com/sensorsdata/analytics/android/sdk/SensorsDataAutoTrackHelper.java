package com.sensorsdata.analytics.android.sdk;

import android.view.View;

/**
 * Stand-in for the sensorsdata analytics SDK, whose build plugin injects click tracking into
 * listeners. No analytics backend here: the click is dropped.
 */
public final class SensorsDataAutoTrackHelper {

    private SensorsDataAutoTrackHelper() {
    }

    /**
     * Does nothing here; the SDK records the click as an event.
     */
    public static void trackViewOnClick(View view) {
    }
}
