/*
 * Plain holder handed to INotificationListener with the byte counts, status and business type of
 * one update. The title comes from CommonUtils through the given context and so is the same for
 * every update.
 */
package com.bytedance.hades.downloader.impl.notification;

import android.content.Context;
import com.bytedance.hades.downloader.impl.util.CommonUtils;

/**
 * One status update for a download notification; bizType 0 is a plain download, 1 a resource
 * pack batch.
 */
public class NotificationInfo {
    /**
     * Stored exactly as given; nothing here checks that curBytes stays within totalBytes.
     */
    public long curBytes;
    public long totalBytes;
    public int status;
    public int bizType;

    public NotificationInfo(long curBytes, long totalBytes, int status, int bizType) {
        this.curBytes = curBytes;
        this.totalBytes = totalBytes;
        this.status = status;
        this.bizType = bizType;
    }

    /**
     * The notification's title: the app's name.
     */
    public String getNotificationName(Context context) {
        return CommonUtils.getAppName(context);
    }
}
