/*
 * Each callback gets totals summed over all files of the multi task. DownloaderImpl picks the
 * method from an event code, and any code it does not list goes to onFailed.
 */
package com.bytedance.hades.downloader.api.listener;

import com.bytedance.hades.downloader.api.data.DownloadMultiInfo;

/**
 * Events of a multi-file download as a whole.
 */
public interface IDownloadMultiListener {
    void onStart(DownloadMultiInfo info);

    void onProgress(DownloadMultiInfo info);

    void onPause(DownloadMultiInfo info);

    void onSuccess(DownloadMultiInfo info);

    void onFailed(DownloadMultiInfo info);
}
