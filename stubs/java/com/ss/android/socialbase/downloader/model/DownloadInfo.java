package com.ss.android.socialbase.downloader.model;

import com.ss.android.socialbase.downloader.exception.BaseException;

import java.util.List;

/**
 * Stand-in for the socialbase downloader's record of one download. Status: -1 failed, -2 paused,
 * -3 succeeded, -4 canceled; above 0 it is running (1 waiting for a thread, 2 connecting,
 * 4 receiving bytes).
 */
public class DownloadInfo {
    public int id;
    public String url;
    public List<String> backUpUrls;
    public String name;
    public String savePath;
    public String md5;
    public String taskKey;
    public int minProgressTimeMsInterval;
    public int retryCount;
    public long expectFileLength;
    public volatile boolean onlyWifi;
    public volatile long throttleNetSpeed;
    public long startOffset;
    public long endOffset = -1;
    public String monitorScene;
    public boolean needSDKMonitor;

    public volatile int status;
    public volatile long curBytes;
    public volatile long totalBytes;
    public volatile String connectionUrl;
    public volatile BaseException failedException;
    public volatile long allConnectTime;
    public volatile long downloadTime;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getRealStatus() {
        return status;
    }

    public boolean isDownloadingStatus() {
        return status > 0;
    }

    public BaseException getFailedException() {
        return failedException;
    }

    public String getUrl() {
        return url;
    }

    public String getConnectionUrl() {
        return connectionUrl;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getName() {
        return name;
    }

    public long getCurBytes() {
        return curBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getAllConnectTime() {
        return allConnectTime;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    /** Average speed of the last run in MB/s. */
    public double getDownloadSpeed() {
        return downloadTime <= 0 ? 0 : curBytes / 1000.0 / downloadTime;
    }

    public long getThrottleNetSpeed() {
        return throttleNetSpeed;
    }

    public boolean getOnlyWifi() {
        return onlyWifi;
    }

    public void setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }
}
