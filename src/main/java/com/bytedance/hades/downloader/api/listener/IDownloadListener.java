/*
 * DownloaderImpl calls onProgress after each buffer is written, and then exactly one of onSuccess
 * or onFailed once the file's retries are used up.
 */
package com.bytedance.hades.downloader.api.listener;

import com.bytedance.hades.downloader.api.data.DownloadInfo;

/**
 * Events of one file's download.
 */
public interface IDownloadListener {
    void onProgress(DownloadInfo info);

    void onSuccess(DownloadInfo info);

    void onFailed(DownloadInfo info);
}
