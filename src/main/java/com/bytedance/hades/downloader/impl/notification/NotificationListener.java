/*
 * Turns download lifecycle callbacks for one download id into NotificationItem updates in the
 * shared NotificationCenter. Start, success, failure and pause copy the byte counts and status and
 * then rebuild. Progress goes through the rate-limited refreshProgress. Cancel removes the item
 * and its notification. For failure and pause, bizType 0 keeps the notification, 1 or 2 removes
 * it, and any other value leaves it unchanged.
 */
package com.bytedance.hades.downloader.impl.notification;

import android.content.Context;

import com.bytedance.hades.downloader.api.data.DownloadStatus;

public class NotificationListener implements INotificationListener {
    private final Context mContext;
    private final int mId;

    public NotificationListener(Context context, int id) {
        mContext = context;
        mId = id;
    }

    /**
     * Creates and stores the item on first use. The title is taken from the info only then, so
     * later infos cannot change it.
     */
    private NotificationItem obtainNotificationItem(NotificationInfo info) {
        final NotificationCenter notificationCenter = NotificationCenter.getInstance();
        NotificationItem item = notificationCenter.getItem(mId);

        if (item == null) {
            item = new NotificationItem(mContext, mId, info.getNotificationName(mContext));
            notificationCenter.putItem(mId, item);
        }

        return item;
    }

    private void updateNotification(NotificationInfo notificationInfo) {
        if (notificationInfo == null) {
            return;
        }
        NotificationItem notificationItem = obtainNotificationItem(notificationInfo);
        notificationItem.setTotalBytes(notificationInfo.totalBytes);
        // On success, current bytes are set to the total, so the bar fills to 100 when the total
        // is positive.
        if (notificationInfo.status == DownloadStatus.SUCCEEDED) {
            notificationItem.setCurBytes(notificationInfo.totalBytes);
        } else {
            notificationItem.setCurBytes(notificationInfo.curBytes);
        }
        notificationItem.refreshStatus(notificationInfo.status);
    }

    private void updateNotificationProgress(NotificationInfo notificationInfo) {
        if (notificationInfo == null) {
            return;
        }
        NotificationItem item = obtainNotificationItem(notificationInfo);
        item.refreshProgress(notificationInfo.curBytes, notificationInfo.totalBytes);
    }

    @Override
    public void OnStart(NotificationInfo notificationInfo) {
        updateNotification(notificationInfo);
    }

    @Override
    public void OnSuccess(NotificationInfo notificationInfo) {
        updateNotification(notificationInfo);
    }

    @Override
    public void OnFail(NotificationInfo notificationInfo) {
        // bizType 0 rebuilds the notification in the failed state; 1 or 2 removes the item and
        // clears its notification.
        final int bizType = notificationInfo.bizType;
        if (bizType == 0) {
            updateNotification(notificationInfo);
        } else if (bizType == 2 || bizType == 1) {
            NotificationCenter.getInstance().cancelItem(mContext, mId);
        }
    }

    @Override
    public void OnPause(NotificationInfo notificationInfo) {
        final int bizType = notificationInfo.bizType;
        if (bizType == 0) {
            updateNotification(notificationInfo);
        } else if (bizType == 2 || bizType == 1) {
            NotificationCenter.getInstance().cancelItem(mContext, mId);
        }
    }

    @Override
    public void OnProgress(NotificationInfo notificationInfo) {
        updateNotificationProgress(notificationInfo);
    }

    @Override
    public void OnCancel(NotificationInfo notificationInfo) {
        // The info is not used; the id given at construction decides what is removed.
        NotificationCenter.getInstance().cancelItem(mContext, mId);
    }

}
