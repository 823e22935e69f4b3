/*
 * Posts, delays and cancels download notifications on one background notify thread, and lends one
 * ongoing notification to the download service as its foreground notification. NotificationCenter
 * calls enqueueNotification and removeNotification, which queue work onto NotifyThread. There
 * dispatchNotification either posts at once or goes through delayNotification, which keeps at most
 * one scheduled post per id in pendingNotifications. postNotification decides whether a
 * notification becomes the foreground one, tracked in foregroundId, or goes to
 * NotificationManager.notify. cancelAndPromote frees that slot and rebuilds another downloading
 * item so it can take the slot. The static lastNotifyTime and nextNotifyTime are shared by all ids
 * and drive the throttling.
 */
package com.bytedance.hades.downloader.impl.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bytedance.hades.downloader.api.data.DownloadStatus;
import com.bytedance.hades.downloader.impl.DownloadNetworkManager;
import com.bytedance.hades.downloader.impl.service.IDownloadServiceHandler;
import com.bytedance.hades.downloader.impl.settings.DownloadSetting;

import common.hades.downloader.NotifyThread;

public class DownloadNotificationHandler {
    /**
     * Minimum gap in ms between posts: delayNotification schedules posts at least this long after
     * lastNotifyTime, and dispatchNotification drops downloading updates that arrive within this
     * gap of nextNotifyTime.
     */
    private static final long NOTIFY_INTERVAL_MIN = 900;
    /**
     * Cap on a computed delay. The delay exceeds 900 only when lastNotifyTime is already in the
     * future; for example, lastNotifyTime = now + 900 gives 1800. Back-to-back posts keep pushing
     * the delay up until it reaches this cap.
     */
    private static final long NOTIFY_INTERVAL_MAX = 20000;

    /**
     * Foreground slot: -1 means foreground use is off, 0 means the slot is free, and any other
     * value is the id that was handed to startForeground.
     */
    public static int foregroundId = -1;
    /**
     * Only ever set to false here, by cancelAndPromote. Once false, postNotification no longer
     * promotes and cancelAndPromote no longer rebuilds a replacement.
     */
    public static boolean foregroundAllowed = true;
    /**
     * Filled lazily by getNotificationManager.
     */
    public NotificationManager notificationManager;
    public NotifyThread notifyThread;
    /**
     * Time of the latest post or of the next scheduled one. Because it can lie in the future, the
     * next computed delay grows.
     */
    public volatile static long lastNotifyTime;
    /**
     * Content waiting for a delayed post, keyed by download id. Every access synchronizes on this
     * array, because it is touched both from the notify thread and from the callers of
     * delayNotification.
     */
    public final SparseArray<Notification> pendingNotifications = new SparseArray<>(2);
    public volatile static long nextNotifyTime; // next timeStamp when this kind of notification should be shown. used for throttling.
    /**
     * Read once here and may be null. If it is null, postNotification never starts foreground and
     * cancelAndPromote skips stopForeground.
     */
    public final IDownloadServiceHandler serviceHandler;

    public DownloadNotificationHandler() {
        startNotifyThread();
        // A setting of 2 or more turns the slot on, but only while it is still -1, so a non-zero
        // id already held in the static field is not reset.
        if (DownloadSetting.getInstance().optInt("download_service", 2) >= 2 && foregroundId == -1) {
            foregroundId = 0;
        }
        serviceHandler = DownloadNetworkManager.getServiceHandler();
    }

    // ---------------- download notification -------------------//
    private void cancelNotification(Context context, final int id) {
        // Passes noPromote=false, so cancelling the foreground id can hand the slot to another
        // running download.
        NotificationManager nm = getNotificationManager(context);
        if (nm != null) {
            cancelAndPromote(nm, id, false);
        }
    }


    /**
     * The first context passed in is used to fetch the service; later calls return the cached
     * manager.
     */
    public final NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public final void postNotification(NotificationManager nm, int id, Notification notification) {
        // Promotion needs all of these: the slot is free, promotion is still allowed, the
        // notification is ongoing, it has a channel on API 26+, and the service is alive but not
        // yet in foreground.
        if (foregroundId != id && foregroundId == 0 && foregroundAllowed && (notification.flags & Notification.FLAG_ONGOING_EVENT) != 0 && (Build.VERSION.SDK_INT < 26 || !TextUtils.isEmpty(notification.getChannelId()))) {
            try {
                if (foregroundId == 0 && serviceHandler != null && serviceHandler.isServiceAlive() && !serviceHandler.isServiceForeground()) {
                    foregroundId = id;
                    // Returning skips nm.notify, since startForeground shows the notification. If
                    // this call throws, the code falls through to a plain notify with foregroundId
                    // already set to id.
                    serviceHandler.startForeground(id, notification);
                    return;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else if (foregroundId == id && (notification.flags & Notification.FLAG_ONGOING_EVENT) == 0) {
            // This id holds the slot but is no longer ongoing (paused or finished), so the slot is
            // released first.
            cancelAndPromote(nm, id, false);
            lastNotifyTime = System.currentTimeMillis();
            NotificationItem item = NotificationCenter.getInstance().getItem(id);
            if (item != null) {
                // Rebuilds from the stored item's state; the rebuild comes back through
                // enqueueNotification and, with the slot now freed, posts as a normal
                // notification. Without a stored item, the passed notification is posted below.
                item.updateNotification();
                return;
            }
        }
        try {
            long now = System.currentTimeMillis();
            // Only moves the time forward, so a future time set by delayNotification survives and
            // later delays still stack on it.
            if (lastNotifyTime < now) {
                lastNotifyTime = now;
            }
            nm.notify(id, notification);
        } catch (Throwable ignore) {
        }
    }

    public final void startNotifyThread() {
        if (notifyThread == null) {
            notifyThread = new NotifyThread("DownloaderNotifyThread");
            // Started once per instance; the constructor calls this before any enqueue can happen.
            notifyThread.thread.start();
        }
    }

    public void enqueueNotification(final Context context,
                                    final int id,
                                    final Notification notification,
                                    final int status) {
        // Ignores id 0, which is also the value that marks a free foreground slot. Zero delay
        // keeps dispatches and removals in call order on the single notify thread.
        if (notifyThread == null || id == 0) {
            return;
        }
        notifyThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatchNotification(context, status, id, notification);
            }
        }, 0L);
    }

    /**
     * Downloading updates are posted at once, or dropped without retry when they come within 900
     * ms after nextNotifyTime. For example, nextNotifyTime 10000 and now 10500 gives 500, which is
     * not above 900, so that update is lost. A future nextNotifyTime gives a negative gap and also
     * drops the update. Every other status goes through delayNotification.
     */
    private void dispatchNotification(Context context,
                                      int status,
                                      int id,
                                      Notification notification) {
        NotificationManager nm = getNotificationManager(context);
        if (nm == null) {
            return;
        }
        if (status == DownloadStatus.DOWNLOADING) {
            long now = System.currentTimeMillis();
            if (now - nextNotifyTime > NOTIFY_INTERVAL_MIN) {
                postNotification(nm, id, notification);
            }
        } else if (status != DownloadStatus.PAUSED && status != DownloadStatus.SUCCEEDED) {
            delayNotification(nm, id, notification);
        } else {
            delayNotification(nm, id, notification);
        }
    }


    public void removeNotification(final Context context, final int id) {
        if (notifyThread == null || id == 0) {
            return;
        }
        notifyThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removed on the notify thread, after any dispatch queued before it, so a delayed
                // post already scheduled finds nothing and cannot bring back the notification.
                synchronized (pendingNotifications) {
                    pendingNotifications.remove(id);
                }
                // Goes through cancelAndPromote, so if this id held the foreground slot, another
                // downloading item may be rebuilt to take it.
                cancelNotification(context, id);
            }
        }, 0L);
    }


    /**
     * If a post is already pending for this id, only its content is replaced. Otherwise the delay
     * is 900 - (now - lastNotifyTime), clamped to the range 0 to 20000. Example: the last post was
     * at 1000 and now is 1300, giving a delay of 600 and a post at 1900. A different id arriving
     * at 1350 gets 900 - (1350 - 1900) = 1450 and posts at 2800, so posts across ids are spaced
     * 900 ms apart.
     */
    public final void delayNotification(final NotificationManager nm, final int id, Notification notification) {
        synchronized (pendingNotifications) {
            int idIdx = pendingNotifications.indexOfKey(id);
            if (idIdx >= 0 && idIdx < pendingNotifications.size()) {
                // a post for this id is already scheduled; just replace its content
                pendingNotifications.setValueAt(idIdx, notification);
                return;
            }
        }

        // throttling
        long now = System.currentTimeMillis();
        long delay = NOTIFY_INTERVAL_MIN - (now - lastNotifyTime);
        delay = delay > 0 ? delay : 0;
        if (delay > NOTIFY_INTERVAL_MAX) {
            // cap the delay
            delay = NOTIFY_INTERVAL_MAX;
        }
        // Both timestamps take the planned fire time, so the next call measures its gap from when
        // this post will appear, not from now.
        lastNotifyTime = nextNotifyTime = System.currentTimeMillis() + delay;
        if (delay <= 0) {
            // No wait is needed, so the post happens on the current thread; from
            // dispatchNotification that is the notify thread.
            postNotification(nm, id, notification);
        } else if (notifyThread != null) {
            synchronized (pendingNotifications) {
                pendingNotifications.put(id, notification);
            }

            // Reads the map when the timer fires, so every update merged in during the wait goes
            // out as one post. If removeNotification or cancelAllNotification removed the entry
            // first, nothing is posted.
            notifyThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Notification n = null;
                    synchronized (pendingNotifications) {
                        int idIndex = pendingNotifications.indexOfKey(id);
                        if (idIndex >= 0 && idIndex < pendingNotifications.size()) {
                            n = pendingNotifications.valueAt(idIndex);
                            pendingNotifications.removeAt(idIndex);
                        }
                    }
                    if (n != null) {
                        postNotification(nm, id, n);
                    }
                }
            }, delay);

        }
    }

    /**
     * A non-foreground id is just cancelled. For the foreground id, it frees the slot, calls
     * stopForeground(true) and cancels the id. Then, unless promotion is off or noPromote is true,
     * it picks another downloading item and rebuilds it, so that item's next post through
     * postNotification can take the free slot.
     */
    public final void cancelAndPromote(NotificationManager nm, int id, boolean noPromote) {
        if (foregroundId == id) {
            foregroundId = 0;
            try {
                // Checked before stopForeground: if the service is not in foreground at this
                // point, promotion is switched off for good, and the method returns right after
                // the cancel.
                if (serviceHandler != null && !serviceHandler.isServiceForeground()) {
                    foregroundAllowed = false;
                }
                if (serviceHandler != null) {
                    serviceHandler.stopForeground(true);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                nm.cancel(id);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            if (!foregroundAllowed) {
                return;
            }
            if (noPromote) {
                return;
            }

            try {
                NotificationItem nextItem = null;
                SparseArray<NotificationItem> allItems = NotificationCenter.getInstance().getItems();
                if (allItems != null) {
                    // Scans from the end, under the array's lock, and takes the first downloading
                    // item other than the released id.
                    synchronized (allItems) {
                        for (int i = allItems.size() - 1; i >= 0; i--) {
                            NotificationItem item = allItems.valueAt(i);
                            if (item != null && item.getStatus() == DownloadStatus.DOWNLOADING) {
                                int itemId = item.getId();
                                if (itemId != id && itemId != foregroundId) {
                                    nextItem = item;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (nextItem != null) {
                    int nextId = nextItem.getId();
                    try {
                        // Removes the chosen item's current standalone entry before its rebuilt
                        // notification is queued; if that rebuilt notification is still ongoing,
                        // it can be taken as the foreground one.
                        nm.cancel(nextId);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    nextItem.updateNotification();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

        } else {
            try {
                nm.cancel(id);
            } catch (Throwable ignore) {
            }

        }
    }
}
