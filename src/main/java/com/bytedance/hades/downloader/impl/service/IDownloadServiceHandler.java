/*
 * Contract between DownloadService and the code that runs it. The service forwards its start
 * command, bind and destroy calls here and registers itself by weak reference. Callers start it,
 * ask whether it is alive or foreground, and move it into or out of the foreground with a
 * notification.
 */
package com.bytedance.hades.downloader.impl.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.lang.ref.WeakReference;

/**
 * Drives the foreground keep-alive DownloadService.
 */
public interface IDownloadServiceHandler {
    boolean isServiceAlive();

    boolean isServiceForeground();

    void onStartCommandOnMainThread();

    void onStartCommand(Intent intent, int flags, int startId);

    IBinder onBind(Intent intent);

    void onDestroy();

    void setDownloadService(WeakReference<DownloadService> downloadService);

    void startForeground(int id, Notification notification);

    void startService(Context context);

    void stopForeground(boolean removeNotification);
}
