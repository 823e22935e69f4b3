/*
 * A plain mutable snapshot with a setter and getter per field and no checks, filled by the
 * download side and read by the caller.
 */
package com.bytedance.ttgame.module.download.api;

/** What a query by url answers: the download's status, file and sizes (status as in DownloadStatusInfo). */
public class DownloadData {
    /**
     * Defaults to 0, which is outside the codes 1 to 5, until a status is set.
     */
    private int status;
    private String url;
    private String filePath;
    private String fileName;
    /**
     * Stored as given; nothing here keeps it equal to downloadedSize divided by totalSize.
     */
    private float progress;
    private long downloadedSize;
    /**
     * Zero until set, so a caller that divides by it must guard against a zero total.
     */
    private long totalSize;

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
}
