/*
 * Helpers for building download notifications and formatting their text. createBuilder picks one
 * of two channels by download status, creating each channel on first use and keeping it in a
 * static field. hasDefaultTitleColor compares the module's title color with the text color of its
 * title style. formatSize renders a byte count in the largest binary unit it reaches, and
 * getAppIconRes reads the app's icon resource id.
 */
package com.bytedance.hades.downloader.impl.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;

import com.bytedance.hades.downloader.api.data.DownloadStatus;

import java.text.DecimalFormat;

public class NotificationUtils {
    private static final String CHANNEL_NAME = "channel_download";
    private static final String DEFAULT_CHANNEL_ID = "id_download_default";
    private static final String STRONG_CHANNEL_ID = "id_download_strong";

    /**
     * Each channel stays null until its ensure method first runs. After that, later builders reuse
     * the id without creating the channel again.
     */
    public static NotificationChannel defaultChannel = null;
    public static NotificationChannel strongChannel = null;

    public static Notification.Builder createBuilder(Context context, int status) {
        Notification.Builder builder = null;
        // Before API 26 there are no channels. Finished downloads instead get sound, vibration and
        // lights through DEFAULT_ALL.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context);
            if (status == DownloadStatus.SUCCEEDED || status == DownloadStatus.FAILED) {
                builder.setDefaults(Notification.DEFAULT_ALL);
            }
        } else {
            // SUCCEEDED and FAILED use the high-importance channel with vibration. Every other
            // status uses the default channel, which has no sound and shows no badge.
            String channelId = (status == DownloadStatus.SUCCEEDED || status == DownloadStatus.FAILED)
                    ? ensureStrongChannel(context) : ensureDefaultChannel(context);
            try {
                builder = new Notification.Builder(context, channelId);
            } catch (NoSuchMethodError e) {
                builder = new Notification.Builder(context);
            }
        }
        return builder;
    }

    /**
     * Creation errors are printed and swallowed, and the id is returned anyway. If creating the
     * channel object succeeds but registering it throws, defaultChannel is already set and later
     * calls do not register it again. ensureStrongChannel behaves the same way.
     */
    private static String ensureDefaultChannel(Context context) {
        try {
            if (defaultChannel == null) {
                defaultChannel = new NotificationChannel(DEFAULT_CHANNEL_ID, CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT);
                defaultChannel.setSound(null, null);
                defaultChannel.setShowBadge(false);
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(defaultChannel);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return DEFAULT_CHANNEL_ID;
    }

    private static String ensureStrongChannel(Context context) {
        try {
            if (strongChannel == null) {
                strongChannel = new NotificationChannel(STRONG_CHANNEL_ID, CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_HIGH);
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                strongChannel.enableVibration(true);
                notificationManager.createNotificationChannel(strongChannel);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return STRONG_CHANNEL_ID;
    }

    /**
     * Returns true only when the title color resource equals the textColor of the title style. On
     * API 20 and below, with a null context, or on any error, it returns false. A style without
     * textColor reads as the default 0.
     */
    public static boolean hasDefaultTitleColor(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            return false;
        }
        try {
            if (context == null) {
                return false;
            }
            final int titleColor = NotificationResIds.getTitleColorId();
            int color = context.getResources().getColor(titleColor);

            int notificationColor;
            TypedArray typedArray = null;
            try {
                int[] attrs = new int[]{NotificationResIds.getTextColorAttr(), NotificationResIds.getTextSizeAttr()};
                final int style = NotificationResIds.getTitleStyleId();
                typedArray = context.obtainStyledAttributes(style, attrs);
                notificationColor = typedArray.getColor(0, 0);
            } finally {
                if (typedArray != null) {
                    try {
                        // The TypedArray is recycled even when reading the color fails, and any
                        // error from recycling is ignored.
                        typedArray.recycle();
                    } catch (Throwable throwable) {
                    }
                }
            }
            if (color == notificationColor) {
                return true;
            }
        } catch (Throwable err) {
        }
        return false;
    }

    /**
     * Binary units: 1 KB is 1024 bytes and 1 MB is 1,048,576 bytes.
     */
    private static final long KB = 1024;
    private static final long MB = 1024 * KB;
    private static final long GB = 1024 * MB;
    private static final long TB = 1024 * GB;

    public static String formatSize(long size) {
        return formatSize(size, true);
    }

    /**
     * Units are tried from largest down, and the first one the size reaches is used. For example,
     * 1536 gives "1.5 KB", 1023 gives "1023 B", and 0 or a negative size gives "0 B".
     */
    public static String formatSize(long size, boolean useSmallUnit) {
        long[] units = {TB, GB, MB, KB, 1};
        String[] titles = {"TB", "GB", "MB", "KB", "B"};
        if (size < 1) {
            return "0 " + titles[titles.length - 1];
        }
        for (int i = 0; i < units.length; i++) {
            if (size >= units[i]) {
                return formatUnit(size, units[i], titles[i], useSmallUnit);
            }
        }
        return null;
    }

    private static String formatUnit(long size, long unit, String title, boolean useSmallUnit) {
        double result = (double) size;
        if (unit > 1) {
            result = result / unit;
        }
        // With useSmallUnit false, units below GB are rounded to whole numbers while GB and TB
        // keep two decimals. For example, 1536 bytes gives "2 KB", but 1.5 GB still gives "1.5
        // GB".
        if (!useSmallUnit && !"GB".equals(title) && !"TB".equals(title)) {
            return new DecimalFormat("#").format(result) + " " + title;
        } else {
            return new DecimalFormat("#.##").format(result) + " " + title;
        }
    }


    /**
     * Returns 0 when the context is null, the package manager is null or the lookup throws.
     * Otherwise it returns the app's icon resource id, which is itself 0 when the app sets no
     * icon.
     */
    public static int getAppIconRes(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo appInfo = null;
            if (packageManager != null) {
                appInfo = packageManager.getApplicationInfo(packageName, 0);
            }
            if (appInfo != null) {
                return appInfo.icon;
            }
            return 0;
        } catch (Throwable e) {
        }
        return 0;
    }
}
