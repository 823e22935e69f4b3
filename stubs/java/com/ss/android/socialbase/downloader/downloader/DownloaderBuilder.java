package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.depend.IDownloadMonitorListener;
import com.ss.android.socialbase.downloader.network.IDownloadHttpService;
import com.ss.android.socialbase.downloader.setting.IDownloadSetting;

/** Stand-in for the socialbase downloader's init options: context, monitor, transport and settings. */
public class DownloaderBuilder {
    final Context context;
    IDownloadMonitorListener monitorListener;
    IDownloadHttpService httpService;
    IDownloadSetting downloadSetting;

    public DownloaderBuilder(Context context) {
        this.context = context;
    }

    public DownloaderBuilder downloadMonitorListener(IDownloadMonitorListener listener) {
        this.monitorListener = listener;
        return this;
    }

    public DownloaderBuilder httpService(IDownloadHttpService service) {
        this.httpService = service;
        return this;
    }

    public DownloaderBuilder downloadSetting(IDownloadSetting setting) {
        this.downloadSetting = setting;
        return this;
    }
}
