/*
 * DownloaderImpl.init reads these once. The context is narrowed to the application context, the
 * settings text feeds DownloadSetting, and canLoadSo together with getHadesSoPath decides whether
 * the engine library is loaded and from where.
 */
package com.bytedance.hades.downloader.api;

import android.content.Context;

/**
 * What the host app hands the download engine.
 */
public interface DownloaderDepend {
    Context getContext();

    String getAppId();

    String getAppChannel();

    String getDeviceId();

    /**
     * 0 is the China region; any other value is overseas.
     */
    int getServerRegion();

    /**
     * JSON object of engine settings, read through DownloadSetting.
     */
    String getDownloadSetting();

    boolean canLoadSo();

    /**
     * Path of the engine library to load instead of the one on the library path; empty for none.
     */
    String getHadesSoPath();
}
