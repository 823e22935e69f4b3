package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.depend.IDownloadMonitorListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.network.AbsDownloadHttpConnection;
import com.ss.android.socialbase.downloader.network.IDownloadHttpConnection;
import com.ss.android.socialbase.downloader.network.IDownloadHttpService;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.function.Consumer;

/**
 * Stand-in for the socialbase downloader: a small working downloader. One in-memory record per
 * download id; each download runs on DownloadComponentManager's pool through the
 * IDownloadHttpService given at init, writes to "name.tp" in the save folder and renames it when
 * complete, resumes with a Range header, tries the backup urls and retries I/O errors, checks the
 * md5 and the expected length when given, and calls its listener on the main looper.
 */
public class Downloader {
    public static final int ERROR_CONNECT = 1001;
    public static final int ERROR_HTTP_STATUS = 1002;
    public static final int ERROR_IO = 1003;
    public static final int ERROR_MD5 = 1004;
    public static final int ERROR_FILE_LENGTH = 1005;
    public static final int ERROR_ONLY_WIFI = 1006;

    private static volatile Downloader instance;

    /**
     * Records live only in this map and are gone when the process ends; the library also keeps its
     * download records in its own database.
     */
    private final Map<Integer, Job> jobs = new ConcurrentHashMap<>();
    private volatile Context context;
    private volatile IDownloadHttpService httpService;
    private volatile IDownloadMonitorListener monitorListener;

    private static final class Job {
        final DownloadInfo info;
        volatile AbsDownloadListener listener;
        volatile Future<?> future;
        volatile IDownloadHttpConnection connection;
        /** True while a pool thread works on it; guarded by the job's lock, as are the status changes. */
        volatile boolean running;
        /** 0 while free to run; -2 or -4 once a pause or a cancel is asked for. */
        volatile int stopStatus;
        volatile boolean deleteFile;

        Job(DownloadInfo info, AbsDownloadListener listener) {
            this.info = info;
            this.listener = listener;
        }
    }

    public static void init(DownloaderBuilder builder) {
        Downloader downloader = getInstance(builder.context);
        if (builder.context != null) {
            downloader.context = builder.context;
        }
        downloader.httpService = builder.httpService;
        downloader.monitorListener = builder.monitorListener;
        if (builder.downloadSetting != null) {
            DownloadComponentManager.setDownloadSetting(builder.downloadSetting);
        }
    }

    public static Downloader getInstance(Context context) {
        if (instance == null) {
            synchronized (Downloader.class) {
                if (instance == null) {
                    instance = new Downloader();
                }
            }
        }
        if (context != null && instance.context == null) {
            instance.context = context;
        }
        return instance;
    }

    public static DownloadTask with(Context context) {
        return new DownloadTask(getInstance(context));
    }

    /**
     * A running download keeps going and only takes the new listener; a finished one whose file is
     * still there succeeds at once; anything else starts (or resumes from its partial file).
     */
    public synchronized int download(DownloadInfo request, AbsDownloadListener listener) {
        Job job = jobs.get(request.id);
        if (job != null) {
            job.listener = listener;
            if (isDownloading(request.id)) {
                return request.id;
            }
            if (job.info.status == -3 && new File(job.info.savePath, job.info.name).exists()) {
                DownloadInfo info = job.info;
                post(job, l -> l.onSuccessed(info));
                return request.id;
            }
        }
        job = new Job(request, listener);
        jobs.put(request.id, job);
        enqueue(job);
        return request.id;
    }

    public DownloadInfo getDownloadInfo(int id) {
        Job job = jobs.get(id);
        return job == null ? null : job.info;
    }

    public boolean isDownloadSuccessAndFileNotExist(DownloadInfo info) {
        return info != null && info.status == -3 && !new File(info.savePath, info.name).exists();
    }

    public boolean canResume(int id) {
        Job job = jobs.get(id);
        return job != null && (job.info.status == -1 || job.info.status == -2 || job.info.status == -4);
    }

    public boolean isDownloading(int id) {
        Job job = jobs.get(id);
        Future<?> future = job == null ? null : job.future;
        return job != null && (job.running || (future != null && !future.isDone()));
    }

    /** Runs the download again from its first byte. */
    public synchronized void restart(int id) {
        Job job = jobs.get(id);
        if (job == null || isDownloading(id)) {
            return;
        }
        deleteFiles(job.info);
        enqueue(job);
    }

    /** Runs the download again from where its partial file ends. */
    public synchronized void resume(int id) {
        if (canResume(id) && !isDownloading(id)) {
            enqueue(jobs.get(id));
        }
    }

    public void pause(int id) {
        Job job = jobs.get(id);
        if (job != null && job.info.isDownloadingStatus()) {
            stop(job, -2, false);
        }
    }

    public void cancel(int id, boolean deleteFile) {
        Job job = jobs.get(id);
        if (job == null) {
            return;
        }
        synchronized (job) {
            if (!job.info.isDownloadingStatus()) {
                job.stopStatus = -4;
                job.deleteFile = deleteFile;
                stopped(job);
                return;
            }
        }
        stop(job, -4, deleteFile);
    }

    /** Takes effect at once on a running transfer, through the connection the transport gave. */
    public void setThrottleNetSpeed(int id, long speed) {
        Job job = jobs.get(id);
        if (job == null) {
            return;
        }
        job.info.throttleNetSpeed = speed;
        IDownloadHttpConnection connection = job.connection;
        if (connection instanceof AbsDownloadHttpConnection) {
            ((AbsDownloadHttpConnection) connection).setThrottleNetSpeedWhenRunning(speed);
        }
    }

    /** A download has one listener here, so the new one always replaces the old; the flag changes nothing. */
    public void setMainThreadListener(int id, AbsDownloadListener listener, boolean addListener) {
        Job job = jobs.get(id);
        if (job != null) {
            job.listener = listener;
        }
    }

    private void enqueue(Job job) {
        synchronized (job) {
            job.stopStatus = 0;
            job.deleteFile = false;
            job.info.failedException = null;
            job.info.status = 1;
            job.future = DownloadComponentManager.getMixDefaultThreadExecutor().submit(() -> run(job));
        }
    }

    /** A queued download stops at once; a running one is told to stop and reports it itself. */
    private void stop(Job job, int status, boolean deleteFile) {
        synchronized (job) {
            if (!job.info.isDownloadingStatus()) {
                return;
            }
            job.deleteFile = deleteFile;
            job.stopStatus = status;
            if (!job.running) {
                job.future.cancel(false);
                stopped(job);
                return;
            }
        }
        IDownloadHttpConnection connection = job.connection;
        if (connection != null) {
            connection.cancel();
        }
    }

    private void stopped(Job job) {
        DownloadInfo info = job.info;
        info.status = job.stopStatus;
        if (job.stopStatus == -4) {
            if (job.deleteFile) {
                deleteFiles(info);
            }
            post(job, l -> l.onCanceled(info));
        } else {
            post(job, l -> l.onPause(info));
        }
    }

    private void run(Job job) {
        DownloadInfo info = job.info;
        synchronized (job) {
            if (job.stopStatus != 0) {
                return;
            }
            job.running = true;
            info.status = 2;
        }
        long begin = System.currentTimeMillis();
        post(job, l -> l.onStart(info));
        BaseException error = null;
        boolean done = false;
        if (info.onlyWifi && !isWifi()) {
            error = new BaseException(ERROR_ONLY_WIFI, "download allowed on wifi only");
        } else {
            List<String> urls = new ArrayList<>();
            urls.add(info.url);
            if (info.backUpUrls != null) {
                urls.addAll(info.backUpUrls);
            }
            attempts:
            for (String url : urls) {
                for (int attempt = 0; attempt <= Math.max(0, info.retryCount); attempt++) {
                    try {
                        done = transfer(job, url);
                        break attempts;
                    } catch (BaseException e) {
                        error = e;
                        if (job.stopStatus != 0) {
                            break attempts;
                        }
                        if (e.getErrorCode() != ERROR_CONNECT && e.getErrorCode() != ERROR_IO) {
                            break;
                        }
                        sleep(DownloadSetting.getGlobalSettings().optLong("retry_delay_time", 500));
                    }
                }
            }
        }
        info.downloadTime = System.currentTimeMillis() - begin;
        synchronized (job) {
            job.running = false;
            if (done) {
                info.status = -3;
                post(job, l -> l.onSuccessed(info));
            } else if (job.stopStatus != 0) {
                stopped(job);
            } else {
                BaseException failure = error;
                info.status = -1;
                info.failedException = failure;
                post(job, l -> l.onFailed(info, failure));
            }
        }
        monitor(info);
    }

    /** Returns true when the file is complete, false when a pause or cancel stopped it. */
    private boolean transfer(Job job, String url) throws BaseException {
        // The whole file always comes over one connection here, while the library can split a
        // download into chunks fetched over several connections.
        DownloadInfo info = job.info;
        File dir = new File(info.savePath);
        dir.mkdirs();
        File temp = new File(dir, info.name + ".tp");
        long cur = temp.length();
        info.connectionUrl = url;
        info.curBytes = cur;
        List<HttpHeader> headers = new ArrayList<>();
        long from = info.startOffset + cur;
        if (from > 0 || info.endOffset > 0) {
            headers.add(new HttpHeader("Range", "bytes=" + from + "-" + (info.endOffset > 0 ? String.valueOf(info.endOffset) : "")));
        }
        if (info.throttleNetSpeed > 0) {
            headers.add(new HttpHeader("extra_throttle_net_speed", String.valueOf(info.throttleNetSpeed)));
        }
        long connectStart = System.currentTimeMillis();
        IDownloadHttpConnection connection;
        try {
            connection = httpService == null ? null : httpService.downloadWithConnection(info.retryCount, url, headers);
        } catch (IOException | RuntimeException e) {
            throw new BaseException(ERROR_CONNECT, e.toString());
        }
        info.allConnectTime += System.currentTimeMillis() - connectStart;
        if (connection == null) {
            throw new BaseException(ERROR_CONNECT, "no connection to " + url);
        }
        job.connection = connection;
        try {
            int code = connection.getResponseCode();
            if (code != 200 && code != 206) {
                throw new BaseException(ERROR_HTTP_STATUS, "http status " + code);
            }
            if (code == 200 && cur > 0) {
                cur = 0;
                info.curBytes = 0;
            }
            String length = connection.getResponseHeaderField("Content-Length");
            info.totalBytes = length == null ? 0 : cur + Long.parseLong(length.trim());
            if (info.expectFileLength > 0 && info.totalBytes > 0 && info.totalBytes != info.expectFileLength
                    && DownloadSetting.obtain(info.id).optInt("force_check_file_length") == 1) {
                throw new BaseException(ERROR_FILE_LENGTH, "length " + info.totalBytes + " expected " + info.expectFileLength);
            }
            info.status = 4;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp, cur > 0)) {
                byte[] buffer = new byte[8192];
                long lastProgress = 0;
                int read;
                while (job.stopStatus == 0 && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    info.curBytes += read;
                    long now = System.currentTimeMillis();
                    if (now - lastProgress >= info.minProgressTimeMsInterval) {
                        lastProgress = now;
                        post(job, l -> l.onProgress(info));
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {
            throw new BaseException(ERROR_IO, e.toString());
        } finally {
            job.connection = null;
            connection.end();
        }
        if (job.stopStatus != 0) {
            return false;
        }
        if (info.totalBytes <= 0) {
            info.totalBytes = info.curBytes;
        }
        if (info.expectFileLength > 0 && info.curBytes != info.expectFileLength) {
            throw new BaseException(ERROR_FILE_LENGTH, "length " + info.curBytes + " expected " + info.expectFileLength);
        }
        if (info.md5 != null && !info.md5.isEmpty() && !info.md5.equalsIgnoreCase(md5(temp))) {
            temp.delete();
            info.curBytes = 0;
            throw new BaseException(ERROR_MD5, "md5 mismatch");
        }
        File target = new File(dir, info.name);
        target.delete();
        if (!temp.renameTo(target)) {
            throw new BaseException(ERROR_IO, "cannot rename " + temp);
        }
        return true;
    }

    private boolean isWifi() {
        Context ctx = context;
        if (ctx == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void monitor(DownloadInfo info) {
        IDownloadMonitorListener listener = monitorListener;
        if (!info.needSDKMonitor || listener == null) {
            return;
        }
        try {
            BaseException error = info.failedException;
            listener.monitorEvent(info.monitorScene, new JSONObject().put("id", info.id).put("url", info.url)
                    .put("status", info.status).put("cur_bytes", info.curBytes).put("total_bytes", info.totalBytes)
                    .put("download_time", info.downloadTime).put("error_code", error == null ? 0 : error.getErrorCode()));
        } catch (Exception ignored) {
        }
    }

    private static void post(Job job, Consumer<AbsDownloadListener> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AbsDownloadListener listener = job.listener;
            if (listener != null) {
                callback.accept(listener);
            }
        });
    }

    private static void deleteFiles(DownloadInfo info) {
        new File(info.savePath, info.name).delete();
        new File(info.savePath, info.name + ".tp").delete();
        info.curBytes = 0;
    }

    private static String md5(File file) throws BaseException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            throw new BaseException(ERROR_IO, e.toString());
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
