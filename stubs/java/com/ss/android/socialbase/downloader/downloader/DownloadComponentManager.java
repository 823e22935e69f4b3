package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.setting.IDownloadSetting;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the socialbase downloader's shared parts: the settings source, the pool that runs
 * the downloads (its core size is how many run at once) and the id of a download.
 */
public final class DownloadComponentManager {
    private static volatile IDownloadSetting downloadSetting;
    private static volatile boolean notAutoRebootService;
    private static final ThreadPoolExecutor MIX_DEFAULT_EXECUTOR = new ThreadPoolExecutor(3, 3, 15, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "downloader-mix-default");
                thread.setDaemon(true);
                return thread;
            });

    static {
        MIX_DEFAULT_EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private DownloadComponentManager() {
    }

    public static void setDownloadSetting(IDownloadSetting setting) {
        downloadSetting = setting;
    }

    public static IDownloadSetting getDownloadSetting() {
        return downloadSetting;
    }

    /** There is no download service process here to reboot; the flag is only kept. */
    public static void setNotAutoRebootService(boolean notAutoReboot) {
        notAutoRebootService = notAutoReboot;
    }

    public static ExecutorService getMixDefaultThreadExecutor() {
        return MIX_DEFAULT_EXECUTOR;
    }

    /** One id per url and save folder: the same pair always gives the same download record. */
    public static int getDownloadId(String url, String savePath) {
        return (String.valueOf(url) + "|" + savePath).hashCode();
    }
}
