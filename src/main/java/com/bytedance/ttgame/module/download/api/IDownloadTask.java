/*
 * Handed out by IDownloadService.obtainDownloadTask for one DownloadConfig and driven through
 * start, pause and delete. unSubscribe takes no argument and clears the listener.
 */
package com.bytedance.ttgame.module.download.api;

/** One file's download. */
public interface IDownloadTask {
    String getId();

    void start();

    void pause();

    void delete(boolean deleteFile);

    /** Null until the task has been started. */
    DownloadStatusInfo queryDownloadInfo();

    void setThrottleNetSpeed(long netSpeed);

    void subscribe(IDownloadListener listener);

    void unSubscribe();

    void setOnlyWifi(boolean onlyWifi);
}
