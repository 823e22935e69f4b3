/*
 * Holds the settings for one download: the URL, checksum, target file and folder, network and
 * retry limits, backup hosts, speed throttling, byte range, notification options, request headers
 * and auto-resume. Instances come from Builder. Its constructor takes the URL, its fields carry
 * defaults such as three retries, and build copies every field into the config, turning the
 * collected headers into a JSON string. toJson and toJsonStr serialize the config under snake_case
 * keys. The public fields and two setters still allow changes after build.
 */
package com.bytedance.hades.downloader.api.data;

import com.bytedance.hades.downloader.api.listener.IDownloadListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadConfig {

    public String url;
    public String md5;
    public String fileName;
    public String savePath;
    public String downloadSetting;
    public boolean onlyWifi;
    public boolean overWrite;
    public int retryCount;
    public List<String> backupHosts;
    public int backupHostRetryCount;
    public int throttleNetSpeed;
    public int throttleSmoothness;//平滑度
    public long startOffset;
    public long endOffset;
    public IDownloadListener downloadListener;
    public boolean showNotification;
    public String notificationName;
    public long expectFileLength;
    public boolean throttleOnlyForeground;//是否只在前台限速
    /**
     * Holds the headers as serialized JSON object text. It is set only when putHeader was called
     * on the builder and stays null otherwise.
     */
    public String headers;//http请求的头部信息
    public boolean autoResume;//是否自动续传

    public IDownloadListener getDownloadListener() {
        return downloadListener;
    }

    public long getExpectFileLength() {
        return expectFileLength;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMd5() {
        return md5;
    }

    public String getNotificationName() {
        return notificationName;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getUrl() {
        return url;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public boolean isThrottleOnlyForeground() {
        return throttleOnlyForeground;
    }

    public void setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    public void setThrottleOnlyForeground(boolean throttleOnlyForeground) {
        this.throttleOnlyForeground = throttleOnlyForeground;
    }

    /**
     * Each field is written under a snake_case key. org.json removes the mapping when put is given
     * a null value, so unset strings such as md5 or headers are left out rather than written as
     * null. Any exception stops the writing, and the object built so far is returned.
     */
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("md5", md5);
            json.put("file_name", fileName);
            json.put("save_path", savePath);
            json.put("download_setting", downloadSetting);
            json.put("only_wifi", onlyWifi);
            json.put("over_write", overWrite);
            json.put("retry_count", retryCount);
            // Both backup keys appear only when the list is non-empty. With a null or empty
            // backupHosts, backup_host_retry_count is omitted as well, even if it was set.
            if (backupHosts != null && backupHosts.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < backupHosts.size(); i++) {
                    jsonArray.put(i, backupHosts.get(i));
                }
                json.put("backup_hosts", jsonArray);
                json.put("backup_host_retry_count", backupHostRetryCount);
            }
            json.put("throttle_net_speed", throttleNetSpeed);
            json.put("throttle_smoothness", throttleSmoothness);
            json.put("start_offset", startOffset);
            json.put("end_offset", endOffset);
            json.put("show_notification", showNotification);
            json.put("notification_name", notificationName);
            json.put("expect_file_length", expectFileLength);
            json.put("throttle_only_foreground", throttleOnlyForeground);
            // headers goes out as a string holding JSON text, not as a nested object. For example,
            // putHeader("a","b") yields the string value {"a":"b"}.
            json.put("headers", headers);
            json.put("auto_resume", autoResume);
        } catch (Exception e) {

        }

        return json;
    }

    public String toJsonStr() {
        return toJson().toString();
    }

    /**
     * Fields are public and carry the values used when no setter is called: 3 retries, 1
     * backup-host retry, zero offsets, throttle and expected length, and every flag false.
     */
    public static class Builder {
        public String md5;
        public String url;
        public String fileName;
        public String savePath;
        public boolean onlyWifi = false;
        public boolean overWrite = false;
        public String downloadSetting;
        public int retryCount = 3;
        public List<String> backupHosts;
        public int backupHostRetryCount = 1;
        public int throttleNetSpeed = 0;
        public int throttleSmoothness = 0;
        public long startOffset = 0L;
        public long endOffset = 0L;
        public IDownloadListener downloadListener = null;
        public boolean showNotification = false;
        public String notificationName;
        public long expectFileLength = 0L;
        public boolean throttleOnlyForeground = false;
        /**
         * Created lazily by putHeader and stays null until the first header is added.
         */
        public JSONObject headerJson;
        public boolean autoResume = false;

        public Builder(String url) {
            this.url = url;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setStartOffset(long startOffset) {
            this.startOffset = startOffset;
            return this;
        }

        public Builder setDownloadListener(IDownloadListener downloadListener) {
            this.downloadListener = downloadListener;
            return this;
        }

        public Builder setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        /**
         * Creates the header object on first use. A repeated name replaces the earlier value, so
         * putHeader("a","1") followed by putHeader("a","2") keeps only "2". A failing put is
         * printed, and the builder is still returned.
         */
        public Builder putHeader(String name,String value){
            if (headerJson == null){
                headerJson = new JSONObject();
            }
            try {
                headerJson.put(name,value);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * The list is stored as given, not copied, so later edits to it also reach the built
         * config.
         */
        public Builder setBackupHosts(List<String> backupHosts) {
            this.backupHosts = backupHosts;
            return this;
        }

        public Builder setOnlyWifi(boolean onlyWifi) {
            this.onlyWifi = onlyWifi;
            return this;
        }

        /**
         * Builder fields are read once, here. Changing the builder afterwards does not affect a
         * config already built, except through shared objects such as the hosts list or the
         * listener.
         */
        public DownloadConfig build() {
            return new DownloadConfig(this);
        }

        public Builder setBackupHostRetryCount(int backupHostRetryCount) {
            this.backupHostRetryCount = backupHostRetryCount;
            return this;
        }

        public Builder setEndOffset(long endOffset) {
            this.endOffset = endOffset;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setOverWrite(boolean overWrite) {
            this.overWrite = overWrite;
            return this;
        }

        public Builder setThrottleNetSpeed(int throttleNetSpeed) {
            this.throttleNetSpeed = throttleNetSpeed;
            return this;
        }

        public Builder setExpectFileLength(long expectFileLength) {
            this.expectFileLength = expectFileLength;
            return this;
        }

        public Builder setSavePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public Builder setShowNotification(boolean show) {
            this.showNotification = show;
            return this;
        }

        public Builder setThrottleSmoothness(int throttleSmoothness) {
            this.throttleSmoothness = throttleSmoothness;
            return this;
        }

        public Builder setDownloadSetting(String downloadSetting) {
            this.downloadSetting = downloadSetting;
            return this;
        }

        public Builder setNotificationName(String notificationName){
            this.notificationName = notificationName;
            return this;
        }

        public Builder setAutoResume(boolean autoResume){
            this.autoResume = autoResume;
            return this;
        }

        /**
         * 是否仅在应用前台进行限速
         */
        public Builder setThrottleOnlyForeground(boolean throttleOnlyForeground) {
            this.throttleOnlyForeground = throttleOnlyForeground;
            return this;
        }
    }

    /**
     * Copies builder values one to one. headers is the only derived field, and it is left null
     * when no header was put.
     */
    private DownloadConfig(Builder builder) {
        url = builder.url;
        md5 = builder.md5;
        fileName = builder.fileName;
        savePath = builder.savePath;
        downloadSetting = builder.downloadSetting;
        onlyWifi = builder.onlyWifi;
        overWrite = builder.overWrite;
        retryCount = builder.retryCount;
        backupHosts = builder.backupHosts;
        backupHostRetryCount = builder.backupHostRetryCount;
        throttleNetSpeed = builder.throttleNetSpeed;
        throttleSmoothness = builder.throttleSmoothness;
        startOffset = builder.startOffset;
        endOffset = builder.endOffset;
        downloadListener = builder.downloadListener;
        showNotification = builder.showNotification;
        notificationName = builder.notificationName;
        expectFileLength = builder.expectFileLength;
        throttleOnlyForeground = builder.throttleOnlyForeground;
        if (builder.headerJson != null){
            headers = builder.headerJson.toString();
        }
        autoResume = builder.autoResume;
    }
}
