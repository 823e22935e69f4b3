package com.ss.android.socialbase.downloader.model;

import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.json.JSONObject;

import java.util.List;

/** Stand-in for the socialbase downloader's request builder that Downloader.with() hands out. */
public class DownloadTask {
    private final Downloader downloader;
    private final DownloadInfo info = new DownloadInfo();
    private AbsDownloadListener listener;
    private JSONObject downloadSetting;

    public DownloadTask(Downloader downloader) {
        this.downloader = downloader;
    }

    public DownloadTask url(String url) {
        info.url = url;
        return this;
    }

    public DownloadTask taskKey(String taskKey) {
        info.taskKey = taskKey;
        return this;
    }

    public DownloadTask backUpUrls(List<String> urls) {
        info.backUpUrls = urls;
        return this;
    }

    public DownloadTask name(String name) {
        info.name = name;
        return this;
    }

    public DownloadTask savePath(String savePath) {
        info.savePath = savePath;
        return this;
    }

    public DownloadTask md5(String md5) {
        info.md5 = md5;
        return this;
    }

    public DownloadTask minProgressTimeMsInterval(int interval) {
        info.minProgressTimeMsInterval = interval;
        return this;
    }

    public DownloadTask retryCount(int retryCount) {
        info.retryCount = retryCount;
        return this;
    }

    public DownloadTask mainThreadListener(AbsDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadTask monitorScene(String scene) {
        info.monitorScene = scene;
        return this;
    }

    public DownloadTask needSDKMonitor(boolean need) {
        info.needSDKMonitor = need;
        return this;
    }

    public DownloadTask expectFileLength(long length) {
        info.expectFileLength = length;
        return this;
    }

    public DownloadTask onlyWifi(boolean onlyWifi) {
        info.onlyWifi = onlyWifi;
        return this;
    }

    public DownloadTask throttleNetSpeed(long speed) {
        info.throttleNetSpeed = speed;
        return this;
    }

    public DownloadTask downloadSetting(JSONObject setting) {
        this.downloadSetting = setting;
        return this;
    }

    public DownloadTask startOffset(long offset) {
        info.startOffset = offset;
        return this;
    }

    public DownloadTask endOffset(long offset) {
        info.endOffset = offset;
        return this;
    }

    /** Queues the download (or reuses its record) and returns its id. */
    public int download() {
        info.id = DownloadComponentManager.getDownloadId(info.url, info.savePath);
        DownloadSetting.addTaskDownloadSetting(info.id, downloadSetting);
        return downloader.download(info, listener);
    }
}
