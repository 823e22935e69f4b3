package com.ss.android.socialbase.monitor;

import android.content.Context;

/** Stand-in for the socialbase download monitor's app description, which the host fills in. */
public interface c {
    long getUpdateVersionCode();

    String getDeviceId();

    String getAid();

    Context getContext();

    String getAppVersionName();

    String getPackageName();

    String[] getMonitorHosts();

    String getChannel();
}
