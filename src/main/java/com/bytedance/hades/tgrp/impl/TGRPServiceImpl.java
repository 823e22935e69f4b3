/*
 * Process-wide service that, once `init` has run, prepares the downloader, loads the native
 * library when allowed, starts the native service and keeps one downloader per uuid. Native code
 * reports progress through `notifyNotificationFromNative`, which reads the display settings on
 * first use, decides whether a notification is shown and sends the event to a listener kept for
 * each download id. `selfInit` builds a depend from a JSON settings string and passes it to
 * `init`. `getInstance` throws until `init` has succeeded, so `init` must run first.
 */
package com.bytedance.hades.tgrp.impl;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.bytedance.hades.downloader.api.Downloader;
import com.bytedance.hades.downloader.api.data.DownloadStatus;
import com.bytedance.hades.downloader.impl.DownloadNetworkManager;
import com.bytedance.hades.downloader.impl.notification.NotificationCenter;
import com.bytedance.hades.downloader.impl.notification.NotificationInfo;
import com.bytedance.hades.downloader.impl.notification.NotificationListener;
import com.bytedance.hades.downloader.impl.settings.DownloadSetting;
import com.bytedance.hades.downloader.impl.util.AppStatusManager;
import com.bytedance.hades.tgrp.api.TGRPDepend;
import com.bytedance.hades.tgrp.api.TGRPDownloader;
import com.bytedance.hades.tgrp.api.TGRPService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TGRPServiceImpl extends TGRPService {

    /**
     * Volatile, so the double-checked lazy setup in `init` publishes a fully constructed object to
     * other threads.
     */
    public static volatile TGRPServiceImpl instance;
    public final Context appContext;
    public final Map<String, TGRPDownloader> downloaders;
    /**
     * Listeners are added by `notifyNotificationFromNative` but are not removed anywhere in this
     * class.
     */
    public final HashMap<Integer, NotificationListener> notificationListeners = new HashMap<>();
    /**
     * Both of these are null until the first native callback, which reads them from the settings
     * and then keeps them for the life of the instance.
     */
    public Integer showNotification = null;
    public Long showBytesThreshold = null;
    public DownloadSetting downloadSetting;

    public TGRPServiceImpl(TGRPDepend depend) {

        appContext = depend.getContext().getApplicationContext();
        // The downloader is set up before the native library loads, and the library loads before
        // `nativeInitTGRPService` runs. A native method called with no loaded library throws
        // `UnsatisfiedLinkError`.
        Downloader.init(depend);

        if (depend.canLoadSo()) {
            System.loadLibrary("tgrpdownloader");
        } else {
            Log.i("TGRP", "init, depend can't load so");
        }

        nativeInitTGRPService();

        downloaders = new ConcurrentHashMap<>();
        downloadSetting = DownloadSetting.getInstance();
    }

    /**
     * This never creates the instance; it only reports whether `init` has already done so.
     */
    public static TGRPServiceImpl getInstance() {
        if (instance == null) {
            synchronized (TGRPService.class) {
                if (instance == null) {
                    throw new IllegalStateException("init not called!");
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call builds the instance; later calls ignore their depend.
     */
    public static void init(TGRPDepend depend) {
        if (instance == null) {
            synchronized (TGRPServiceImpl.class) {
                if (instance == null) {
                    instance = new TGRPServiceImpl(depend);
                }
            }
        }
    }

    /**
     * The id is cast to int, so only its low 32 bits key the listener map. With the default
     * threshold of 52428800 bytes, total 60 MiB and downloaded 5 MiB pass both checks and create a
     * listener, since 55 MiB remain. At downloaded 20 MiB only 40 MiB remain, so no new listener
     * is made, but an existing one is still used.
     */
    private void notifyNotificationFromNative(long id,  int status, long downloaded, long total) {
        int downloadId = (int) id;
        if (showNotification == null)
            showNotification = downloadSetting.optInt("show_notification", 2);
        if (showBytesThreshold == null)
            showBytesThreshold = downloadSetting.optLong("show_bytes_threshold", 50 * 1024 * 1024);
        boolean shouldNotify = false;
        // A setting of 0 turns all notifications off.
        if (showNotification != 0) {
            // Status 11 bypasses the size threshold; bit 2 of show_notification suppresses notifications in foreground
            shouldNotify = ((status == 11) || (total >= showBytesThreshold))
                    && NotificationCenter.getInstance().isNotificationEnabled(appContext)
                    && !(AppStatusManager.getInstance().getState() == AppStatusManager.AppState.FOREGROUND && (showNotification & NotificationCenter.NOTIFICATION_FLAG__ONLY_BACKGROUND) != 0);
        }
        NotificationListener notificationListener = null;
        if (shouldNotify) {
            notificationListener = notificationListeners.get(downloadId);
            // A new listener is made only while the bytes left to download still reach the
            // threshold.
            if (notificationListener == null && total - downloaded >= showBytesThreshold) {
                notificationListener = new NotificationListener(appContext, downloadId);
                notificationListeners.put(downloadId, notificationListener);
            }
        }
        // Status 1 starts the network service even when no notification is shown. Any status
        // without a case here, such as 11, changes nothing beyond possibly creating the listener
        // above.
        switch (status) {
            case 1:
                DownloadNetworkManager.getServiceHandler().startService(appContext);
                if (notificationListener != null) {
                    notificationListener.OnStart(new NotificationInfo(downloaded, total,
                            DownloadStatus.START, 1));
                }
                break;
            case 2:
                if (notificationListener != null) {
                    notificationListener.OnPause(new NotificationInfo(downloaded, total,
                            DownloadStatus.PAUSED, 1));
                }
                break;
            case 3:
                if (notificationListener != null) {
                    notificationListener.OnSuccess(new NotificationInfo(downloaded, total,
                            DownloadStatus.SUCCEEDED, 1));
                }
                break;
            case 4:
                if (notificationListener != null) {
                    notificationListener.OnFail(new NotificationInfo(downloaded, total,
                            DownloadStatus.FAILED, 1));
                }
                break;
            case 5:
                if (notificationListener != null) {
                    notificationListener.OnProgress(new NotificationInfo(downloaded, total,
                            DownloadStatus.DOWNLOADING, 1));
                }
                break;
        }
    }

    @Override
    public void setLogLevel(int level) {
        nativeSetLogLevel(level);
    }

    @Override
    public void setBatchPolicy(int policy, int specVal, boolean value) {
        TGRPDownloaderImpl.setBatchPolicy(policy, specVal, value);
    }

    @Override
    public void clearBatch(int currentBatchId) {
        // The batch id is passed to every downloader registered in this service.
        for (TGRPDownloader downloader : downloaders.values()) {
            downloader.clearBatchInfo(currentBatchId);
        }
    }

    @Override
    public TGRPDownloader obtain(Context context, String uuid) {
        // Empty strings select the defaults in the four-argument overload.
        return obtain(context, uuid, "", "");
    }

    @Override
    public TGRPDownloader obtain(Context context, String uuid, String savePath) {
        return obtain(context, uuid, savePath, "");
    }

    @Override
    public synchronized TGRPDownloader obtain(Context context, String uuid, String savePath, String checksum) {
        // The default directory is used only when both `savePath` and `checksum` are empty. If
        // only a checksum is given, the empty path is passed on as is.
        if (savePath.isEmpty() && checksum.isEmpty()) {
            File downloadDir = appContext.getExternalFilesDir("tgrp");
            if (downloadDir != null) {
                savePath = downloadDir.getAbsolutePath();
            } else {
                // When the app-specific external directory is unavailable and
                // `getExternalFilesDir` returns null, the same location is built by hand under
                // external storage.
                savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + appContext.getPackageName() + "/files/tgrp";
            }
        }
        // An existing uuid returns the cached downloader, and the new path and checksum are
        // ignored. The method is synchronized so that two callers cannot create separate
        // downloaders for one uuid.
        TGRPDownloader downloader = downloaders.get(uuid);
        if (downloader == null) {
            downloader = new TGRPDownloaderImpl(context, uuid, savePath, checksum);
            downloaders.put(uuid, downloader);
        }
        return downloader;
    }

    @Override
    public void release(TGRPDownloader downloader) {
        // A downloader that is not a `TGRPDownloaderImpl` throws `ClassCastException` here.
        // Removing it before `destroy` keeps `obtain` from handing out an instance that is being
        // torn down.
        TGRPDownloaderImpl impl = (TGRPDownloaderImpl) downloader;
        downloaders.remove(impl.uuid);
        impl.destroy();
    }

    /**
     * The context arrives untyped and is cast to `Context`; any other type throws
     * `ClassCastException`.
     */
    private static void selfInit(Object context, String settings) {
        unityInitInstance((Context)context, settings);
    }

    private native void nativeInitTGRPService();

    private native void nativeSetLogLevel(int level);

    /**
     * settings must be a JSON object. Missing keys become empty strings and region 0, and
     * canLoadSo is true only when it is 1 or absent. Malformed JSON is only printed, so init never
     * runs and getInstance keeps throwing.
     */
    private static void unityInitInstance(final Context context, String settings) {
        try {
            final Context appContext = context.getApplicationContext();
            JSONObject jsonObject = new JSONObject(settings);
            final String appId = jsonObject.optString("appId", "");
            final String appChannel = jsonObject.optString("appChannel", "");
            final String deviceId = jsonObject.optString("deviceId", "");
            final int serverRegion = jsonObject.optInt("serverRegion", 0);
            final String downloadSetting = jsonObject.optString("downloadSetting", "");
            // Any value other than 1, such as 0 or 2, disables loading the library in the
            // constructor.
            final boolean canLoadSo = jsonObject.optInt("canLoadSo", 1) == 1;
            final String hadesSoPath = jsonObject.optString("hadesSoPath", "");
            init(new TGRPDepend() {
                @Override
                public Context getContext() {
                    return appContext;
                }

                @Override
                public String getAppId() {
                    return appId;
                }

                @Override
                public String getAppChannel() {
                    return appChannel;
                }

                @Override
                public String getDeviceId() {
                    return deviceId;
                }

                @Override
                public int getServerRegion() {
                    return serverRegion;
                }

                @Override
                public String getDownloadSetting() {
                    return downloadSetting;
                }

                @Override
                public boolean canLoadSo() {
                    return canLoadSo;
                }

                @Override
                public String getHadesSoPath() {
                    return hadesSoPath;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
