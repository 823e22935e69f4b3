/*
 * Calls keyed by url control a download begun with startDownload and return int codes. The two
 * obtain methods instead hand back task objects to drive directly. setDownlodingTaskCountMax
 * returns a boolean rather than a code.
 */
package com.bytedance.ttgame.module.download.api;

/** The download module: single-file and multi-file tasks, their by-url controls and the concurrency limit. */
public interface IDownloadService {
    int startDownload(DownloadConfig configInfo, IDownloadListener downloadListener);

    int pauseDownload(String url);

    int resumeDownload(String url);

    int deleteDownload(String url);

    DownloadData queryDownloadInfo(String url);

    boolean setDownlodingTaskCountMax(int max);

    int getDownlodingTaskCountMax();

    void setThrottleNetSpeed(String url, long netSpeed);

    IDownloadTask obtainDownloadTask(DownloadConfig downloadConfig);

    IDownloadMultiTask obtainDownloadMultiTask(DownloadMultiConfig downloadMultiConfig);
}
