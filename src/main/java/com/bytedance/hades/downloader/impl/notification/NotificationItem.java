/*
 * Holds one download's title, status and byte counts, renders them into a notification with a
 * custom layout, and passes it to NotificationCenter.showNotification. refreshProgress and
 * refreshStatus update the state and rebuild; progress rebuilds are limited to one every 500 ms.
 * On API 26+ the status picks the channel. Rendering also sets the progress bar, the size and
 * status texts, view visibility, a content intent and an action button aimed at
 * NotificationService. Whether the result stays ongoing depends on the status, and that flag
 * decides whether DownloadNotificationHandler can use it as the foreground notification.
 */
package com.bytedance.hades.downloader.impl.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bytedance.hades.downloader.R;
import com.bytedance.hades.downloader.api.data.DownloadStatus;
import com.bytedance.hades.downloader.impl.settings.DownloadSetting;
import com.bytedance.hades.downloader.impl.util.NotificationUtils;

class NotificationItem {

    /**
     * Group key set on API 24+; no group summary is ever posted from here.
     */
    private static final String NOTIFICATION_GROUP = "hades";


    private Context mContext;
    private int mId;
    private String mTitle;
    private int mStatus;
    private long mTotalBytes;
    private long mCurBytes;

    /**
     * Minimum ms between rebuilds driven by refreshProgress.
     */
    private int mNotifyDuration;
    /**
     * Time of the last accepted progress refresh; 0 means none yet, so the first call always
     * passes.
     */
    private long mLastTime;

    public NotificationItem(Context context, int id, String title) {
        mContext = context;
        mId = id;
        mTitle = title;
        mNotifyDuration = 500;
    }



    /**
     * Builds a fresh notification from the current fields on each call; it is called from
     * updateNotification.
     */
    @SuppressWarnings("deprecation")
    private Notification createNotification() {
        Context context = mContext;
        final int status = mStatus;

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT < 26) {
            builder = new Notification.Builder(context);
            // Before API 26, only success and failure get the default sound, vibration and lights.
            if (status == DownloadStatus.SUCCEEDED || status == DownloadStatus.FAILED) {
                builder.setDefaults(Notification.DEFAULT_ALL);
            }
        } else {
            String channelName;
            // Any status other than success or failure uses a silent channel at default importance
            // with no badge. Success and failure use a high-importance channel with vibration.
            // Each channel is created once and kept in a static field of NotificationUtils.
            if (status != DownloadStatus.SUCCEEDED && status != DownloadStatus.FAILED) {
                channelName = "id_download_default";
                try {
                    if (NotificationUtils.defaultChannel == null) {
                        NotificationUtils.defaultChannel = new NotificationChannel(channelName
                                , "channel_download"
                                , NotificationManager.IMPORTANCE_DEFAULT);
                        NotificationUtils.defaultChannel.setSound(null, null);
                        NotificationUtils.defaultChannel.setShowBadge(false);
                        NotificationManager nm = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.createNotificationChannel(NotificationUtils.defaultChannel);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                channelName = "id_download_strong";
                try {
                    if (NotificationUtils.strongChannel == null) {
                        NotificationUtils.strongChannel = new NotificationChannel(channelName
                                , "channel_download"
                                , NotificationManager.IMPORTANCE_HIGH);
                        NotificationManager nm = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationUtils.strongChannel.enableVibration(true);
                        nm.createNotificationChannel(NotificationUtils.strongChannel);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            try {
                builder = new Notification.Builder(context, channelName);
            } catch (NoSuchMethodError e) {
                // This fallback builds with no channel. On API 26+ such a notification has an
                // empty channel id, so postNotification never makes it the foreground one.
                builder = new Notification.Builder(context);
            }
        }

        builder.setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= 24) {
            builder.setGroup(NOTIFICATION_GROUP);
            builder.setGroupSummary(false);
        }
        builder.setSmallIcon(getSmallIcon());
        // Ongoing by default. Paused, succeeded and failed turn it off below, and postNotification
        // checks this flag for the foreground slot.
        builder.setOngoing(true);
        builder.setAutoCancel(true);
        builder.setContentIntent(getClickContentIntent());

        RemoteViews remoteViews = createRemoteViews();

        remoteViews.setOnClickPendingIntent(R.id.download_action, getClickBtnIntent());

        remoteViews.setTextViewText(R.id.download_desc, mTitle);
        int max = 100;
        int progress = 0;
        if (mTotalBytes > 0) {
            // Multiplies before dividing so small fractions are not lost: 30 MB of 120 MB gives
            // 3000 / 120 = 25. If the total is 0 or negative, progress stays 0.
            progress = (int) (mCurBytes * 100 / mTotalBytes);
        }
        remoteViews.setViewVisibility(R.id.download_progress_new, View.VISIBLE);
        remoteViews.setProgressBar(R.id.download_progress_new, max, progress, false);

        // Uses the app's own icon from ApplicationInfo. If it cannot be read, the value stays 0
        // and the layout's default image is kept.
        int iconId = 0;
        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                ApplicationInfo info = null;
                if (packageManager != null) {
                    info = packageManager.getApplicationInfo(packageName, 0);
                }
                if (info != null) {
                    iconId = info.icon;
                }
            } catch (Throwable ignored) {
                iconId = 0;
            }
        }
        int iconView = R.id.download_icon;
        if (iconId != 0) {
            remoteViews.setImageViewResource(iconView, iconId);
        }

        String sizeText = "";
        String statusText = "";
        String resultText = "";
        String actionText = "";
        // Each branch sets both the texts and which views show. A status that matches none of
        // these four keeps the layout's default visibility and stays ongoing.
        if (status == DownloadStatus.DOWNLOADING) {
            sizeText = NotificationUtils.formatSize(mCurBytes, true)
                    + "/" + NotificationUtils.formatSize(mTotalBytes, true);
            statusText = getString(R.string.download_notification_downloading);
            remoteViews.setViewVisibility(R.id.download_progress_new, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.download_text, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.download_action, View.GONE);
            remoteViews.setViewVisibility(R.id.download_result, View.GONE);
        } else if (status == DownloadStatus.PAUSED) {
            sizeText = NotificationUtils.formatSize(mCurBytes, false)
                    + "/" + NotificationUtils.formatSize(mTotalBytes, false);
            statusText = getString(R.string.download_notification_paused);
            actionText = getString(R.string.download_notification_resume);
            remoteViews.setViewVisibility(R.id.download_text, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.download_progress_new, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.download_action, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.download_result, View.GONE);
            builder.setOngoing(false);
        } else if (status == DownloadStatus.SUCCEEDED) {
            resultText = getString(R.string.download_notification_complete);
            remoteViews.setViewVisibility(R.id.download_action, View.GONE);
            remoteViews.setViewVisibility(R.id.download_progress_new, View.GONE);
            remoteViews.setViewVisibility(R.id.download_text, View.GONE);
            remoteViews.setViewVisibility(R.id.download_result, View.VISIBLE);
            builder.setOngoing(false);
        } else if (status == DownloadStatus.FAILED) {
            resultText = getString(R.string.download_notification_failed);
            remoteViews.setViewVisibility(R.id.download_action, View.GONE);
            remoteViews.setViewVisibility(R.id.download_progress_new, View.GONE);
            remoteViews.setViewVisibility(R.id.download_text, View.GONE);
            remoteViews.setViewVisibility(R.id.download_result, View.VISIBLE);
            builder.setOngoing(false);
        }
        remoteViews.setTextViewText(R.id.download_size, sizeText);

        // INVISIBLE hides the size text but keeps its space when the total is unknown.
        if (mTotalBytes <= 0) {
            remoteViews.setViewVisibility(R.id.download_size, View.INVISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.download_size, View.VISIBLE);
        }
        remoteViews.setTextViewText(R.id.download_status, statusText);
        remoteViews.setTextViewText(R.id.download_result, resultText);
        // Only the paused branch sets action text, so the button shows only for a paused download.
        if (TextUtils.isEmpty(actionText)) {
            remoteViews.setViewVisibility(R.id.download_action, View.GONE);
        } else {
            remoteViews.setTextViewText(R.id.download_action, actionText);
        }

        Notification notification = builder.build();
        // Set after build, replacing whatever content view the builder produced.
        notification.contentView = remoteViews;
        return notification;
    }

    private RemoteViews createRemoteViews() {
        RemoteViews remoteViews = new RemoteViews(
                mContext.getPackageName(),
                R.layout.download_notification_layout);
        // On API 21+, sets a background color when NotificationUtils.hasDefaultTitleColor reports
        // true; failures leave the layout's default.
        if (Build.VERSION.SDK_INT > 20) {
            try {
                if (NotificationUtils.hasDefaultTitleColor(mContext)) {
                    remoteViews.setInt(R.id.download_root,
                            "setBackgroundColor",
                            mContext.getResources()
                                    .getColor(R.color.download_notification_material_background_color));
                }
            } catch (Throwable ignore) {
            }
        }
        return remoteViews;
    }

    /**
     * Using mId as the request code gives each download its own PendingIntent. FLAG_UPDATE_CURRENT
     * overwrites the extras, so the status NotificationService reads is the one from the latest
     * build.
     */
    private PendingIntent getClickBtnIntent() {
        Intent intent = new Intent(mContext, NotificationService.class);
        intent.setAction("com.bytedance.hades.CLICK_BTN");
        intent.putExtra("id", mId);
        intent.putExtra("status", mStatus);
        int updateFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            updateFlag |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getService(mContext, mId, intent, updateFlag);
    }

    private PendingIntent getClickContentIntent() {
        Intent intent;
        int notificationClick = DownloadSetting.getInstance().optInt("notification_click", 1);
        // A setting of 0 or more opens NotificationClickActivity; a negative value opens the app's
        // launch intent.
        if (notificationClick >= 0) {
            // Jump to the download Activity
            intent = new Intent(mContext, NotificationClickActivity.class);
        } else {
            intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext
                    .getPackageName());
        }

        int updateFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            updateFlag |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(mContext, mId, intent, updateFlag);
    }

    private String getString(int resId) {
        return mContext.getResources().getString(resId);
    }


    private int getSmallIcon() {
        return android.R.drawable.stat_sys_download_done;
    }



    private void notify(Notification notification) {
        if (notification == null) {
            return;
        }
        // Passes mStatus so the handler can choose between an immediate and a delayed post.
        NotificationCenter.getInstance().showNotification(mContext, mId, mStatus, notification);
    }

    public int getId() {
        return mId;
    }


    public int getStatus() {
        return mStatus;
    }

    /**
     * Calls within 500 ms of the last accepted one are dropped entirely, byte counts included.
     * Example: accepted at 1000, a call at 1400 is ignored, and one at 1500 is accepted. Every
     * accepted call also forces the status to DOWNLOADING.
     */
    public void refreshProgress(long curBytes, long totalBytes) {
        long curTime = System.currentTimeMillis();
        if (mLastTime != 0 && curTime - mLastTime < mNotifyDuration) {
            return;
        }
        mLastTime = curTime;
        mCurBytes = curBytes;
        mTotalBytes = totalBytes;
        mStatus = DownloadStatus.DOWNLOADING;
        updateNotification();
    }

    /**
     * Not rate-limited, so every status change rebuilds and is queued.
     */
    public void refreshStatus(int status) {
        mStatus = status;
        updateNotification();
    }


    /**
     * Does not rebuild; callers follow the setters with refreshStatus.
     */
    public void setCurBytes(long curBytes) {
        mCurBytes = curBytes;
    }

    public void setTotalBytes(long totalBytes) {
        mTotalBytes = totalBytes;
    }


    /**
     * Does nothing without a context. Exceptions thrown while building are printed and swallowed,
     * so no notification goes out for that update.
     */
    public void updateNotification() {
        if (mContext == null) {
            return;
        }
           try {
               Notification notification = createNotification();
               notify(notification);
           } catch (Exception e) {
               e.printStackTrace();
           }
    }

}
