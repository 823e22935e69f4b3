package com.ss.android.socialbase.downloader.network;

/** Stand-in for the socialbase downloader's connection base: a connection whose speed limit can change mid-transfer. */
public abstract class AbsDownloadHttpConnection implements IDownloadHttpConnection {
    public void setThrottleNetSpeedWhenRunning(long value) {
    }
}
