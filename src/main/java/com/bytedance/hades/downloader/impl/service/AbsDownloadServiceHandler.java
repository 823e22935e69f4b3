/*
 * Tracks service lifecycle flags and drives the download service through a weakly held reference
 * to it. startService(Context) checks the alive flag and the "download_service" setting. The first
 * call starts at once; later calls are debounced on the main looper by 10 ms. The two-argument
 * startService that does the launch has an empty body here, and most lifecycle callbacks are
 * no-ops.
 */
package com.bytedance.hades.downloader.impl.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.bytedance.hades.downloader.impl.DownloadNetworkManager;
import com.bytedance.hades.downloader.impl.settings.DownloadSetting;

import java.lang.ref.WeakReference;

public class AbsDownloadServiceHandler implements IDownloadServiceHandler {

    private static final String TAG = AbsDownloadServiceHandler.class.getSimpleName();

    /**
     * Read before every start attempt; within this class it is only cleared, in onDestroy.
     */
    public volatile boolean isServiceAlive = false;

    /**
     * Set after the first immediate start; every later startService call goes through the debounce
     * instead.
     */
    public volatile boolean isInvokeStartService = false;

    public volatile boolean isServiceForeground;

    @Override
    public boolean isServiceAlive() {
        return isServiceAlive;
    }

    @Override
    public boolean isServiceForeground() {
        return isServiceForeground;
    }

    @Override
    public void onStartCommandOnMainThread() {

    }

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {

    }

    private WeakReference<DownloadService> downloadService;

    /**
     * Bound to the main looper, so debounced starts run on the main thread whatever thread called
     * startService.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable debounceStartServiceRunnable = new Runnable() {
        @Override
        public void run() {
            // Rechecked when the delay expires, so a service that came up in the meantime is not
            // started again.
            if (!isServiceAlive) {
                startService(DownloadNetworkManager.getAppContext(), null);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // A fresh plain Binder that exposes no interface to clients.
        return new Binder();
    }

    @Override
    public void onDestroy() {
        isServiceAlive = false;
    }


    @Override
    public void setDownloadService(WeakReference<DownloadService> downloadService) {
        this.downloadService = downloadService;
    }

    @Override
    public void startForeground(int id, Notification notification) {
        // The reference may never have been set, or the service may already have been collected.
        if (downloadService == null || downloadService.get() == null) {
            Log.w(TAG, "startForeground: downloadService is null, do nothing!");
            return;
        }
        Log.i(TAG, "startForeground  id = " + id + ", service = " +
                downloadService.get() + ",  isServiceAlive = " + isServiceAlive);
        try {
            // On API 34 and above the service is started in the foreground with the data-sync
            // type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                downloadService.get().startForeground(id, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                downloadService.get().startForeground(id, notification);
            }
            // Set only if the startForeground call returned without throwing.
            isServiceForeground = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void startService(Context context) {
        if (isServiceAlive) {
            //已经开启
            return;
        }

        DownloadSetting setting = DownloadSetting.getInstance();
        // Defaults to 2; zero or a negative value blocks every start.
        int mode = setting.optInt("download_service", 2);
        if (mode <= 0) {
            //settings不允许启动
            return;
        }
        if (!isInvokeStartService) {
            //首次，先启动
            startService(context == null ? DownloadNetworkManager.getAppContext() : context, null);
            isInvokeStartService = true;
        } else {
            //延迟启动
            handler.removeCallbacks(debounceStartServiceRunnable);
            handler.postDelayed(debounceStartServiceRunnable, 10);
        }
    }

    public void startService(Context context, ServiceConnection serviceConnection) {

    }


    @Override
    public void stopForeground(boolean removeNotification) {
        if (downloadService == null || downloadService.get() == null) {
            return;
        }
        Log.i(TAG, "stopForeground  service = " +
                downloadService.get() + ",  isServiceAlive = " + isServiceAlive);
        try {
            // Cleared before the call, so the flag reads false even if stopForeground throws.
            isServiceForeground = false;
            downloadService.get().stopForeground(removeNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
