/*
 * A mutable record with a getter and setter per field and no checks, so keeping the totals and the
 * file counts consistent is up to whoever fills it. It echoes the notification options of
 * DownloadMultiConfig and nests one DownloadStatusInfo for the failure.
 */
package com.bytedance.ttgame.module.download.api;

/**
 * The state of a multi-file task: the sums over its files, how many are done, and the last file
 * that failed. Status as in DownloadStatusInfo.
 */
public class DownloadMultiStatusInfo {
    private boolean showNotification;
    private String notificationName;
    private int status;
    /**
     * Stored as given, with no check against the sizes.
     */
    private float progress;
    private long downloadedSize;
    /**
     * Sums over all files: files of 100 and 300 bytes give a total of 400.
     */
    private long totalSize;
    private long downloadSpeed;
    /**
     * Counts files, not bytes: 2 of 3 files done reads 2 and 3 however the bytes stand.
     */
    private int downloadedFilesCount;
    private int totalFilesCount;
    /**
     * Null until set, and holds one file only, so a later failure replaces an earlier one.
     */
    private DownloadStatusInfo failedStatusInfo;

    public boolean getShowNotification() {
        return showNotification;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public String getNotificationName() {
        return notificationName;
    }

    public void setNotificationName(String notificationName) {
        this.notificationName = notificationName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public int getDownloadedFilesCount() {
        return downloadedFilesCount;
    }

    public void setDownloadedFilesCount(int downloadedFilesCount) {
        this.downloadedFilesCount = downloadedFilesCount;
    }

    public int getTotalFilesCount() {
        return totalFilesCount;
    }

    public void setTotalFilesCount(int totalFilesCount) {
        this.totalFilesCount = totalFilesCount;
    }

    public DownloadStatusInfo getFailedStatusInfo() {
        return failedStatusInfo;
    }

    public void setFailedStatusInfo(DownloadStatusInfo failedStatusInfo) {
        this.failedStatusInfo = failedStatusInfo;
    }
}
