/*
 * Built only through the nested Builder, whose setters write straight into one DownloadConfig.
 * build returns that same object, so a setter called after build changes the config already handed
 * out. Context and url are fixed at construction. Every other field starts at the Java default
 * value, except retryCount and endOffset, which start at -1. onlyWifi and throttleNetSpeed also
 * have public setters on the config itself, so they can change after building.
 */
package com.bytedance.ttgame.module.download.api;

import android.content.Context;

import java.util.List;

/**
 * One file to download: its url (and backup urls), where it goes, how it is checked (md5, expected
 * length) and how it runs (retries, speed limit, wifi only, byte range, auto resume).
 */
public class DownloadConfig {
    private final Context context;
    private final String url;
    private String filePath;
    private String fileName;
    /**
     * Extra urls beside url; null when none was set.
     */
    private List<String> urlList;
    /**
     * Stored as given; nothing here checks its format.
     */
    private String md5Value;
    private String taskKey;
    /**
     * Starts at -1, so leaving it unset selects the global setting.
     */
    private int retryCount = -1;
    private long expectFileLength;
    private boolean preCheckFileLength;
    private boolean onlyWifi;
    private long throttleNetSpeed;
    private boolean autoResume;
    /**
     * Defaults to 0; together with the default endOffset of -1, the range covers the whole file.
     */
    private long startOffset;
    /**
     * Starts at -1, which the rule on getEndOffset reads as up to the end of the file.
     */
    private long endOffset = -1;

    private DownloadConfig(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public Context getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public List<String> getUrlList() {
        return urlList;
    }

    public String getMd5Value() {
        return md5Value;
    }

    public String getTaskKey() {
        return taskKey;
    }

    /** A negative count means the downloader's global setting. */
    public int getRetryCount() {
        return retryCount;
    }

    public long getExpectFileLength() {
        return expectFileLength;
    }

    public boolean getPreCheckFileLength() {
        return preCheckFileLength;
    }

    public boolean getOnlyWifi() {
        return onlyWifi;
    }

    public void setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    /** Bytes per second; 0 means no limit. */
    public long getThrottleNetSpeed() {
        return throttleNetSpeed;
    }

    public void setThrottleNetSpeed(long throttleNetSpeed) {
        this.throttleNetSpeed = throttleNetSpeed;
    }

    public boolean getAutoResume() {
        return autoResume;
    }

    public long getStartOffset() {
        return startOffset;
    }

    /** A value of 0 or less means up to the end of the file. */
    public long getEndOffset() {
        return endOffset;
    }

    public static class Builder {
        private final DownloadConfig config;

        public Builder(Context context, String url) {
            config = new DownloadConfig(context, url);
        }

        public Builder setFilePath(String filePath) {
            config.filePath = filePath;
            return this;
        }

        public Builder setFileName(String fileName) {
            config.fileName = fileName;
            return this;
        }

        /**
         * The list is kept by reference, so later changes to it show up through getUrlList.
         */
        public Builder setUrlList(List<String> urlList) {
            config.urlList = urlList;
            return this;
        }

        /**
         * Taken verbatim, with no check on case or length.
         */
        public Builder setMD5(String md5Value) {
            config.md5Value = md5Value;
            return this;
        }

        /**
         * Stored as given; nothing here derives it from the url when it is unset.
         */
        public Builder setTaskKey(String taskKey) {
            config.taskKey = taskKey;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            config.retryCount = retryCount;
            return this;
        }

        public Builder setExpectFileLength(long expectFileLength) {
            config.expectFileLength = expectFileLength;
            return this;
        }

        public Builder setPreCheckFileLength(boolean preCheckFileLength) {
            config.preCheckFileLength = preCheckFileLength;
            return this;
        }

        public Builder setOnlyWifi(boolean onlyWifi) {
            config.onlyWifi = onlyWifi;
            return this;
        }

        public Builder setThrottleNetSpeed(long throttleNetSpeed) {
            config.throttleNetSpeed = throttleNetSpeed;
            return this;
        }

        public Builder setAutoResume(boolean autoResume) {
            config.autoResume = autoResume;
            return this;
        }

        public Builder setStartOffset(long startOffset) {
            config.startOffset = startOffset;
            return this;
        }

        public Builder setEndOffset(long endOffset) {
            config.endOffset = endOffset;
            return this;
        }

        /**
         * No validation and no copy: a null url or a start past the end is passed on as is, and a
         * second build call returns the same object.
         */
        public DownloadConfig build() {
            return config;
        }
    }
}
