/*
 * Six callbacks, one for each state change, each receiving that download's DownloadStatusInfo.
 */
package com.bytedance.ttgame.module.download.api;

/** Hears one download's events, on the main thread. */
public interface IDownloadListener {
    void onStart(DownloadStatusInfo info);

    void onProgress(DownloadStatusInfo info);

    void onPause(DownloadStatusInfo info);

    void onFailed(DownloadStatusInfo info);

    void onSuccess(DownloadStatusInfo info);

    void onDelete(DownloadStatusInfo info);
}
