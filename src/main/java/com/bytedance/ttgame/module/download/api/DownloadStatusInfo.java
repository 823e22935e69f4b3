/*
 * A mutable record with a getter and setter per field and no checks on the ranges stated above.
 * url and currentUrl are stored separately, so they can hold different addresses.
 */
package com.bytedance.ttgame.module.download.api;

import com.bytedance.ttgame.base.GSDKError;

/**
 * The state of one download as its listener sees it. Status: 1 running, 2 succeeded, 3 failed,
 * 4 paused, 5 deleted; progress runs from 0 to 1 and the speed is in bytes per second.
 */
public class DownloadStatusInfo {
    /**
     * Stored as given; nothing here derives it from the url.
     */
    private String taskId;
    /**
     * Defaults to 0, outside the codes 1 to 5, until a status is set.
     */
    private int status;
    private String url;
    private String currentUrl;
    private String filePath;
    private String fileName;
    /**
     * A fraction, not a percentage: half of a 200-byte file is 0.5.
     */
    private float progress;
    private long downloadedSize;
    private long totalSize;
    private long downloadSpeed;
    /**
     * Null unless set; nothing here ties it to status 3.
     */
    private GSDKError gsdkError;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public GSDKError getGsdkError() {
        return gsdkError;
    }

    public void setGsdkError(GSDKError gsdkError) {
        this.gsdkError = gsdkError;
    }
}
