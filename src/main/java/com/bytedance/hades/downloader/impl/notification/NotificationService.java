/*
 * Short-lived service that receives the action-button PendingIntent from download notifications.
 * If the downloader is not initialized, it stops itself at once. Otherwise, a CLICK_BTN action
 * carrying paused status restarts that download through Downloader. It stops itself after each
 * start command and returns START_NOT_STICKY so the system does not recreate it, and it refuses
 * binding.
 */
package com.bytedance.hades.downloader.impl.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.hades.downloader.api.Downloader;
import com.bytedance.hades.downloader.api.data.DownloadStatus;
import com.bytedance.hades.downloader.impl.DownloadNetworkManager;
import com.bytedance.hades.downloader.impl.DownloaderImpl;

public class NotificationService extends Service {
    private static final String TAG = "NotificationService";

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores the app context before the initialization check, so it is set even when the
        // service stops right away.
        DownloadNetworkManager.setAppContext(this);
        if (!DownloaderImpl.isInitialized()) {
            Log.w(TAG, "onCreate: " + "Downloader not Initialized, return!");
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (!DownloaderImpl.isInitialized()) {
            Log.w(TAG, "onStartCommand: " + "Downloader not  Initialized, return!");
            stopSelf();
            return START_NOT_STICKY;
        }
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                int id = intent.getIntExtra("id", 0);
                // These extras were written when the notification was built, so they describe the
                // download as it was then, not its current state.
                int status = intent.getIntExtra("status", 0);

                // resume a paused download when its action button is clicked
                if ("com.bytedance.hades.CLICK_BTN".equals(action)) {
                    if (status == DownloadStatus.PAUSED) {
                        Downloader.getInstance().start(id);
                    }
                }
            }
        }
        // Runs for every start, including an empty intent, a null intent or an unknown action.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Return the communication channel to the service.
        return null;
    }


}
