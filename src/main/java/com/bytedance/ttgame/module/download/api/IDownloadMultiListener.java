/*
 * The same six callbacks as IDownloadListener, for a whole multi-file task, each receiving the
 * summed DownloadMultiStatusInfo instead of one file's info.
 */
package com.bytedance.ttgame.module.download.api;

/** Hears a multi-file task's events, on the main thread. */
public interface IDownloadMultiListener {
    void onMultiStart(DownloadMultiStatusInfo info);

    void onMultiProgress(DownloadMultiStatusInfo info);

    void onMultiPause(DownloadMultiStatusInfo info);

    void onMultiFailed(DownloadMultiStatusInfo info);

    void onMultiSuccess(DownloadMultiStatusInfo info);

    void onMultiDelete(DownloadMultiStatusInfo info);
}
