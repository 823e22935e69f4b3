/*
 * Default service handler. startService launches DownloadService and, when a connection is given,
 * binds to it as well. The service only counts as alive once it hands itself in through
 * setDownloadService with a reference that is still set.
 */
package com.bytedance.hades.downloader.impl.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Starts DownloadService and counts it alive once the service has attached itself.
 */
public class DefaultDownloadServiceHandler extends AbsDownloadServiceHandler {
    private static final String TAG = "DefaultDownloadService";

    @Override
    public void setDownloadService(WeakReference<DownloadService> downloadService) {
        super.setDownloadService(downloadService);
        // A null wrapper and a cleared reference both mark the service not alive, so detaching
        // with null resets the flag.
        isServiceAlive = downloadService != null && downloadService.get() != null;
    }

    @Override
    public void startService(Context context, ServiceConnection serviceConnection) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DownloadService.class);
        try {
            context.startService(intent);
            if (serviceConnection != null) {
                // BIND_AUTO_CREATE creates the service for the binding if needed, in addition to
                // the started state from the line above.
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (IllegalStateException e) {
            // API 26+ refuses to start a service while the app is in the background.
            Log.w(TAG, "startService: " + e);
        }
    }
}
