/*
 * Process-wide singleton that stores NotificationItem objects by download id and forwards show and
 * clear requests to one DownloadNotificationHandler. NotificationListener registers items here.
 * The handler reads them back when it promotes a new foreground notification, and cancelling
 * removes them. Every access to the item array synchronizes on that array. Most entry points
 * ignore id 0. The center also caches whether the app may show notifications.
 */
package com.bytedance.hades.downloader.impl.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;

import com.bytedance.hades.downloader.api.data.DownloadStatus;

public class NotificationCenter {
    public static final int NOTIFICATION_FLAG__ONLY_BACKGROUND = 2;
    public static final int NOTIFICATION_FLAG__SHOW_TOAST = 4;
    public static final int NOTIFICATION_FLAG__SHOW_NORMAL = 1;

    /**
     * Created together with the singleton, so the notify thread is running once getInstance has
     * returned.
     */
    private final DownloadNotificationHandler mDownloadNotificationHandler;
    private final SparseArray<NotificationItem> notificationItems;
    /**
     * Cached result of areNotificationsEnabled; null means it has not been read yet.
     */
    private Boolean notificationsEnabled;

    private static volatile NotificationCenter instance;

    private NotificationCenter() {
        notificationItems = new SparseArray<>();
        mDownloadNotificationHandler = new DownloadNotificationHandler();
        notificationsEnabled = null;
    }

    /**
     * Double-checked locking on the volatile field. The first call builds the handler, which
     * starts its thread.
     */
    public static NotificationCenter getInstance() {
        if (instance == null) {
            synchronized (NotificationCenter.class) {
                if (instance == null) {
                    instance = new NotificationCenter();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any item already stored under the same id.
     */
    public void putItem(int id, NotificationItem item) {
        if (id == 0 || item == null) {
            return;
        }
        synchronized (notificationItems) {
            notificationItems.put(id, item);
        }
    }

    public NotificationItem getItem(int id) {
        if (id == 0) {
            return null;
        }
        synchronized (notificationItems) {
            return notificationItems.get(id);
        }
    }

    /**
     * Returns the removed item, or null if nothing was stored under that id.
     */
    public NotificationItem removeItem(int id) {
        if (id == 0) {
            return null;
        }
        synchronized (notificationItems) {
            NotificationItem item = notificationItems.get(id);
            if (item != null) {
                notificationItems.remove(id);
            }
            return item;
        }
    }

    public void cancelItem(Context context, int id) {
        // The item is removed first, so when the queued cancel runs cancelAndPromote on the notify
        // thread, this download cannot be picked as the next foreground notification.
        removeItem(id);
        clearNotification(context, id);
    }

    public void clearNotification(Context context, final int id) {
        if (context == null || id == 0) {
            return;
        }
        mDownloadNotificationHandler.removeNotification(context, id);
    }

    public void showNotification(Context context, int id, int status, Notification notification) {
        if (context == null || id == 0 || notification == null) {
            return;
        }
        // The status is passed along because it decides whether dispatchNotification posts at once
        // or goes through the delay path.
        mDownloadNotificationHandler.enqueueNotification(context, id, notification, status);
    }

    /**
     * Snapshots and clears all items under the lock, then, on the notify thread after any dispatch
     * queued before, drops their pending posts so no scheduled post reappears. Each id is then
     * cancelled with noPromote, so cancelling the foreground notification does not rebuild another
     * one that is also being removed.
     */
    public void cancelAllNotification(final Context context) {
        final int[] ids;
        synchronized (notificationItems) {
            int size = notificationItems.size();
            ids = new int[size];
            for (int i = 0; i < size; i++) {
                ids[i] = notificationItems.keyAt(i);
            }
            notificationItems.clear();
        }
        if (mDownloadNotificationHandler.notifyThread == null || context == null || ids.length == 0) {
            return;
        }

        // Fetched on the calling thread. If it is null, the queued task still drops the pending
        // posts but cancels nothing.
        final NotificationManager nm = mDownloadNotificationHandler.getNotificationManager(context);

        mDownloadNotificationHandler.notifyThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (mDownloadNotificationHandler.pendingNotifications) {
                    for (int id : ids) {
                        mDownloadNotificationHandler.pendingNotifications.remove(id);
                    }
                }

                for (int id : ids) {
                    if (nm != null) {
                        mDownloadNotificationHandler.cancelAndPromote(nm, id, true);
                    }
                }
            }
        }, 0L);
    }

    /**
     * Below API 24 this always reports true. From API 24 the manager's answer is cached until
     * resetEnabledCache, so a later change in system settings is not seen before then.
     */
    public boolean isNotificationEnabled(Context context) {
        Boolean enabled = notificationsEnabled;
        if (enabled == null) {
            enabled = Build.VERSION.SDK_INT >= 24 ? mDownloadNotificationHandler.getNotificationManager(context).areNotificationsEnabled() : true;
            notificationsEnabled = enabled;
        }
        return enabled;
    }

    /**
     * True if any stored item has a status that DownloadStatus.isDownloadingStatus accepts.
     */
    public boolean hasDownloadingNotification() {
        synchronized (notificationItems) {
            if (notificationItems == null || notificationItems.size() == 0) {
                return false;
            }
            for (int i = 0; i < notificationItems.size(); i++) {
                NotificationItem item = notificationItems.valueAt(i);
                if (item != null && DownloadStatus.isDownloadingStatus(item.getStatus())) {
                    return true;
                }
            }
            return false;
        }
    }

    public void resetEnabledCache() {
        notificationsEnabled = null;
    }

    /**
     * Returns the live array, not a copy, so callers must synchronize on it while iterating, as
     * cancelAndPromote does.
     */
    public SparseArray<NotificationItem> getItems() {
        synchronized (notificationItems) {
            return notificationItems;
        }
    }
}
