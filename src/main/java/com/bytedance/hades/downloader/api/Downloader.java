/*
 * The static entry points delegate to DownloaderImpl's single instance, so getInstance returns the
 * same object before and after init; this abstract class only names the operations that callers
 * may use.
 */
package com.bytedance.hades.downloader.api;

import com.bytedance.hades.downloader.impl.DownloaderImpl;

/**
 * Process-wide download engine. init must run before getInstance is used.
 */
public abstract class Downloader {
    public static void init(DownloaderDepend depend) {
        DownloaderImpl.init(depend);
    }

    public static Downloader getInstance() {
        return DownloaderImpl.getInstance();
    }

    /**
     * Reads the same version string that getSdkVersion returns.
     */
    public static String getApiVersion() {
        return DownloaderImpl.VERSION;
    }

    public abstract String getSdkVersion();

    /**
     * Starts or resumes the download with this id.
     */
    public abstract void start(int id);

    /**
     * Limits all downloads together to speed bytes per second; 0 lifts the limit. type 0 is the
     * only type, the whole engine.
     */
    public abstract void setThrottleNetSpeed(int type, int speed);
}
