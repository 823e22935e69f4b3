/*
 * Wraps a list of single-file DownloadConfig objects with three task-wide options. The nested
 * Builder writes into the one instance that build returns, and the options default to false and
 * null.
 */
package com.bytedance.ttgame.module.download.api;

import java.util.List;

/** Several files downloaded as one task, optionally shown as one notification and resumed when the network returns. */
public class DownloadMultiConfig {
    /**
     * Kept by reference, not copied, so edits to the list after building show up through
     * getConfigList.
     */
    private final List<DownloadConfig> configList;
    private boolean showNotification;
    /**
     * Only a label; nothing requires it to be set when showNotification is true.
     */
    private String notificationName;
    /**
     * Separate from each DownloadConfig's own autoResume; nothing here reconciles the two.
     */
    private boolean autoResume;

    private DownloadMultiConfig(List<DownloadConfig> configList) {
        this.configList = configList;
    }

    public List<DownloadConfig> getConfigList() {
        return configList;
    }

    public boolean getShowNotification() {
        return showNotification;
    }

    public String getNotificationName() {
        return notificationName;
    }

    public boolean getAutoResume() {
        return autoResume;
    }

    public static class Builder {
        private final DownloadMultiConfig config;

        public Builder(List<DownloadConfig> configList) {
            config = new DownloadMultiConfig(configList);
        }

        public Builder showNotification(boolean showNotification) {
            config.showNotification = showNotification;
            return this;
        }

        public Builder notificationName(String notificationName) {
            config.notificationName = notificationName;
            return this;
        }

        public Builder autoResume(boolean autoResume) {
            config.autoResume = autoResume;
            return this;
        }

        public DownloadMultiConfig build() {
            return config;
        }
    }
}
