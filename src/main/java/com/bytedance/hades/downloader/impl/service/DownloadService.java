/*
 * Android service that hands binding, start commands and destruction to the shared handler from
 * DownloadNetworkManager. onCreate records the app context and gives the handler a weak reference
 * to the service. If the downloader is not initialized, it stops itself instead and leaves
 * serviceHandler null, so later callbacks skip delegation.
 */
package com.bytedance.hades.downloader.impl.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bytedance.hades.downloader.impl.DownloadNetworkManager;
import com.bytedance.hades.downloader.impl.DownloaderImpl;

import java.lang.ref.WeakReference;

public class DownloadService extends Service {

    /**
     * Null until onCreate passes the initialization check, and again after onDestroy.
     */
    public IDownloadServiceHandler serviceHandler;

    @Override
    public IBinder onBind(Intent intent) {
        if (serviceHandler != null) {
            return serviceHandler.onBind(intent);
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Recorded before the initialization check, so the context is set even when the service
        // stops itself.
        DownloadNetworkManager.setAppContext(this);
        if (!DownloaderImpl.isInitialized()) {
            Log.w("DownloadService", "onCreate: Downloader not Initialized, return!");
            stopSelf();
            return;
        }
        serviceHandler = DownloadNetworkManager.getServiceHandler();
        // A weak reference lets the handler reach the service without keeping it reachable after
        // destruction.
        serviceHandler.setDownloadService(new WeakReference<>(this));
    }

    @Override
    public void onDestroy() {
        if (serviceHandler != null) {
            serviceHandler.onDestroy();
            serviceHandler = null;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!DownloaderImpl.isInitialized()) {
            Log.w("DownloadService", "onStartCommand: Downloader not Initialized, return!");
            stopSelf();
            // Both paths return START_NOT_STICKY, so the system does not recreate the service
            // after killing it.
            return START_NOT_STICKY;
        }

        if (serviceHandler != null) {

            // The main-thread hook runs before the handler receives the command itself.
            serviceHandler.onStartCommandOnMainThread();

            serviceHandler.onStartCommand(intent, flags, startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            Log.i("DownloadService", "onTaskRemoved, cancelAll notification");
            NotificationManager notificationManager;
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Removing the task clears all of the app's posted notifications; any failure is only
            // printed.
            notificationManager.cancelAll();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onTaskRemoved(rootIntent);
    }
}
