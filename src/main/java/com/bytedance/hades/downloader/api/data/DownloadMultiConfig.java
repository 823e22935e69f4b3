/*
 * Bundles several DownloadConfig entries into one group download. It adds listeners for the group
 * and for single files, one notification setting and an auto-resume flag. Builder takes the config
 * list and the optional settings, build passes them through the private constructor, and the
 * getters read the fields back.
 */
package com.bytedance.hades.downloader.api.data;

import com.bytedance.hades.downloader.api.listener.IDownloadListener;
import com.bytedance.hades.downloader.api.listener.IDownloadMultiListener;

import java.util.List;

public class DownloadMultiConfig {

    public IDownloadMultiListener downloadMultiListener;
    public IDownloadListener downloadListener;
    public boolean showNotification;
    public String notificationName;
    public List<DownloadConfig> configList;
    public boolean autoResume;

    public List<DownloadConfig> getConfigList() {
        return configList;
    }

    public IDownloadListener getDownloadListener() {
        return downloadListener;
    }

    public IDownloadMultiListener getDownloadMultiListener() {
        return downloadMultiListener;
    }

    public String getNotificationName() {
        return notificationName;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public static class Builder {
        public IDownloadMultiListener downloadMultiListener;
        public IDownloadListener downloadListener;
        /**
         * Notification and auto-resume stay off unless a setter is called; the listeners and the
         * name stay null.
         */
        public boolean showNotification = false;
        public String notificationName;
        public List<DownloadConfig> configList;
        public boolean autoResume = false;

        /**
         * The list is kept as given, not copied. Configs added to it later, even after build,
         * appear in the built object's configList.
         */
        public Builder(List<DownloadConfig> configList) {
            this.configList = configList;
        }

        public Builder setDownloadListener(IDownloadListener downloadListener) {
            this.downloadListener = downloadListener;
            return this;
        }

        public Builder setDownloadMultiListener(IDownloadMultiListener downloadMultiListener) {
            this.downloadMultiListener = downloadMultiListener;
            return this;
        }

        public Builder setNotificationName(String notificationName) {
            this.notificationName = notificationName;
            return this;
        }

        public Builder setShowNotification(boolean show) {
            this.showNotification = show;
            return this;
        }

        public DownloadMultiConfig build() {
            return new DownloadMultiConfig(this);
        }

        public Builder setAutoResume(boolean autoResume){
            this.autoResume = autoResume;
            return this;
        }
    }

    /**
     * Copies each builder field as is, so the list and listeners are shared references.
     */
    private DownloadMultiConfig(Builder builder) {
        showNotification = builder.showNotification;
        notificationName = builder.notificationName;
        configList = builder.configList;
        downloadListener = builder.downloadListener;
        downloadMultiListener = builder.downloadMultiListener;
        autoResume = builder.autoResume;
    }
}
