/*
 * Runs file tasks grouped under multi tasks, all held in id maps on the one instance. start marks
 * unfinished files idle, and schedule hands idle files to the CPU executor, up to maxParallel at
 * once. Each connect opens a connection, whose read loop calls obtainBuffer, onRead and
 * recycleBuffer and finally onSucceeded or onFailed. These lead through checkFile to taskSucceeded
 * or taskFailed. taskDone then frees the slot and calls schedule again, until no file is idle or
 * running. File state changes under the multi task's lock, and removing a connection id from
 * connections stops its callbacks.
 */
package com.bytedance.hades.downloader.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.hades.downloader.api.Downloader;
import com.bytedance.hades.downloader.api.DownloaderDepend;
import com.bytedance.hades.downloader.api.data.DownloadConfig;
import com.bytedance.hades.downloader.api.data.DownloadInfo;
import com.bytedance.hades.downloader.api.data.DownloadMultiConfig;
import com.bytedance.hades.downloader.api.data.DownloadMultiInfo;
import com.bytedance.hades.downloader.api.data.DownloadStatus;
import com.bytedance.hades.downloader.api.listener.IDownloadListener;
import com.bytedance.hades.downloader.api.listener.IDownloadMultiListener;
import com.bytedance.hades.downloader.impl.okhttp.OKHttpDownloadConnection;
import com.bytedance.hades.downloader.impl.settings.DownloadSetting;
import com.bytedance.hades.downloader.impl.ttnet.HadesTTNetLoader;
import com.bytedance.hades.downloader.impl.util.AppStatusManager;

import hades.downloader.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * The download engine. Each file is a task with an id; a multi task groups files and runs up to
 * maxParallel of them at once. Every byte comes through an OKHttpDownloadConnection: the engine
 * calls the connection's private methods as the product's native engine does over JNI, and the
 * connection's natives (the stand-in library tgrpdownloader) hand its buffers and results back
 * to the static methods at the end of this class.
 */
public class DownloaderImpl extends Downloader {
    /**
     * Also forms the user agent that connect sends: "hades-downloader/" followed by this value.
     */
    public static final String VERSION = "1.16.0.3";
    /**
     * These are the engine's own codes. HTTP failures instead use -504000 minus the status, so 404
     * becomes -504404, which keeps the two ranges apart.
     */
    public static final int ERR_SIZE_MISMATCH = -505001;
    public static final int ERR_MD5_MISMATCH = -505002;
    public static final int ERR_FILE = -505003;
    public static final int ERR_NOT_WIFI = -505004;
    private static final String LOG_TAG = "Hades-J-Downloader";
    /**
     * The size of each read buffer and of each read chunk when computing a digest.
     */
    private static final int BUFFER_SIZE = 16 * 1024;
    private static final DownloaderImpl INSTANCE = new DownloaderImpl();

    private static volatile boolean initialized;

    public volatile DownloaderDepend config;

    /**
     * File and multi ids come from one counter, so they never collide, which lets getStatus and
     * getProperty look an id up in either map; createMulti with two files gives the multi id 1 and
     * the files ids 2 and 3.
     */
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final AtomicLong nextConnectionId = new AtomicLong(1);
    /**
     * These addresses are counter values that serve only as keys of the buffers map.
     */
    private final AtomicLong nextBufferAddress = new AtomicLong(1);
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final Map<Integer, MultiTask> multiTasks = new ConcurrentHashMap<>();
    /**
     * A connection id is present only while its read loop may still report; removing it makes
     * every later callback for that id return at once.
     */
    private final Map<Long, Task> connections = new ConcurrentHashMap<>();
    /** address -> {JavaBuffer, its byte[]} */
    private final Map<Long, Object[]> buffers = new ConcurrentHashMap<>();

    private final Object throttleLock = new Object();
    private volatile int throttleSpeed;
    /**
     * The wall-clock time, in ms, at which the shared speed budget is next free; it is read and
     * written only under throttleLock.
     */
    private long throttleNextFree;

    public static DownloaderImpl getInstance() {
        return INSTANCE;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Sets up what the engine runs on: app context, settings, app state tracking, the network
     * stack, the engine library and the HTTP client. A later call replaces the depend.
     */
    public static synchronized void init(DownloaderDepend depend) {
        // A null depend or a null context throws here, before any state has changed.
        Context context = depend.getContext().getApplicationContext();
        DownloadNetworkManager.setAppContext(context);
        DownloadSetting.getInstance().update(depend.getDownloadSetting());
        INSTANCE.config = depend;
        AppStatusManager.getInstance().register(context);
        HadesTTNetLoader.init(context, depend);
        // A failed load throws out of init before initialized is set, while the settings and the
        // depend written above stay in place.
        if (depend.canLoadSo()) {
            if (TextUtils.isEmpty(depend.getHadesSoPath())) {
                System.loadLibrary("tgrpdownloader");
            } else {
                System.load(depend.getHadesSoPath());
            }
        }
        DownloadNetworkManager.initHttpClient(15000, 15000);
        initialized = true;
    }

    @Override
    public String getSdkVersion() {
        return VERSION;
    }

    /**
     * Creates a multi task, one file task per config; nothing runs until start.
     */
    public int createMulti(DownloadMultiConfig multiConfig, int maxParallel) {
        // A maxParallel below 1 becomes 1, so at least one file runs; the multi id is taken before
        // its files' ids.
        MultiTask multi = new MultiTask(nextId.getAndIncrement(), multiConfig, Math.max(1, maxParallel));
        // An empty list makes a multi task with no files; start then finishes it at once as
        // succeeded, because schedule finds nothing running and nothing failed.
        for (DownloadConfig fileConfig : multiConfig.configList) {
            Task task = new Task(nextId.getAndIncrement(), fileConfig, multi);
            tasks.put(task.id, task);
            multi.children.add(task);
        }
        multiTasks.put(multi.id, multi);
        return multi.id;
    }

    /**
     * Starts a multi task, or resumes it from where its files stopped.
     */
    @Override
    public void start(int id) {
        final MultiTask multi = multiTasks.get(id);
        if (multi == null) {
            return;
        }
        synchronized (multi) {
            // A positive status means START or DOWNLOADING, so a second start while the task runs
            // does nothing.
            if (DownloadStatus.isDownloadingStatus(multi.status)) {
                return;
            }
            multi.status = DownloadStatus.START;
            multi.running = 0;
            for (Task task : multi.children) {
                // Failed and paused files get a new retry budget and become idle, while succeeded
                // files keep their status and are not downloaded again.
                if (task.status != DownloadStatus.SUCCEEDED) {
                    task.status = DownloadStatus.IDLE;
                    task.retries = 0;
                }
            }
        }
        // The listener hears START before any file is scheduled, and it is called outside the
        // lock, so a listener that calls back into the engine does not run while holding it.
        multi.notifyListener(DownloadStatus.START);
        schedule(multi);
    }

    public void pause(int id) {
        MultiTask multi = multiTasks.get(id);
        if (multi == null) {
            return;
        }
        // Running files are collected under the lock and stopped after it, because stopConnection
        // takes the task's lock and calls into the connection.
        List<Task> running = new ArrayList<>();
        synchronized (multi) {
            if (!DownloadStatus.isDownloadingStatus(multi.status)) {
                return;
            }
            multi.status = DownloadStatus.PAUSED;
            for (Task task : multi.children) {
                // This check must come before the status is overwritten just below.
                if (DownloadStatus.isDownloadingStatus(task.status)) {
                    running.add(task);
                }
                if (task.status != DownloadStatus.SUCCEEDED) {
                    task.status = DownloadStatus.PAUSED;
                }
            }
            // Stopped files no longer count. Their later callbacks find no connection entry, or a
            // status that is no longer running, and return without reaching taskDone.
            multi.running = 0;
        }
        for (Task task : running) {
            stopConnection(task);
        }
        multi.notifyListener(DownloadStatus.PAUSED);
    }

    /**
     * Pauses the multi task and forgets it and its files.
     */
    public void remove(int id) {
        // Pausing first releases any running connections before the entries are dropped.
        pause(id);
        MultiTask multi = multiTasks.remove(id);
        if (multi != null) {
            for (Task task : multi.children) {
                tasks.remove(task.id);
            }
        }
    }

    /**
     * Multi ids are checked first; an unknown id reports IDLE, the same as a new file.
     */
    public int getStatus(int id) {
        MultiTask multi = multiTasks.get(id);
        if (multi != null) {
            return multi.status;
        }
        Task task = tasks.get(id);
        return task == null ? DownloadStatus.IDLE : task.status;
    }

    @Override
    public void setThrottleNetSpeed(int type, int speed) {
        // A negative speed counts as 0, meaning no limit.
        throttleSpeed = Math.max(speed, 0);
    }

    /**
     * Type 0 reads DownloadInfo.PropertyIndex keys of a file task, type 1
     * DownloadMultiInfo.MultiPropertyIndex keys of a multi task; null when unknown.
     */
    public String getProperty(int id, int key, int type) {
        if (type == 0) {
            Task task = tasks.get(id);
            if (task == null) {
                return null;
            }
            DownloadConfig c = task.config;
            switch (key) {
                case DownloadInfo.PropertyIndex.KEY_URL: return c.url;
                case DownloadInfo.PropertyIndex.KEY_MD5: return c.md5;
                case DownloadInfo.PropertyIndex.KEY_FILE_NAME: return c.fileName;
                case DownloadInfo.PropertyIndex.KEY_SAVE_PATH: return c.savePath;
                // Numbers come back as decimal text, and flags as "1" or "0".
                case DownloadInfo.PropertyIndex.KEY_ERR_CODE: return String.valueOf(task.errCode);
                case DownloadInfo.PropertyIndex.KEY_ERR_MSG: return task.errMsg;
                case DownloadInfo.PropertyIndex.KEY_SHOW_NOTIFICATION: return c.showNotification ? "1" : "0";
                case DownloadInfo.PropertyIndex.KEY_NOTIFICATION_NAME: return c.notificationName;
                default: return null;
            }
        }
        MultiTask multi = multiTasks.get(id);
        // A multi id asked with type 0 is looked up among the file tasks and gives null.
        if (type != 1 || multi == null) {
            return null;
        }
        switch (key) {
            case DownloadMultiInfo.MultiPropertyIndex.KEY_ERR_CODE: return String.valueOf(multi.errCode);
            case DownloadMultiInfo.MultiPropertyIndex.KEY_ERR_MSG: return multi.errMsg;
            case DownloadMultiInfo.MultiPropertyIndex.KEY_DOWNLOADED_FILES_COUNT: return String.valueOf(multi.countSucceeded());
            case DownloadMultiInfo.MultiPropertyIndex.KEY_TOTAL_FILES_COUNT: return String.valueOf(multi.children.size());
            case DownloadMultiInfo.MultiPropertyIndex.KEY_SHOW_NOTIFICATION: return multi.config.showNotification ? "1" : "0";
            case DownloadMultiInfo.MultiPropertyIndex.KEY_NOTIFICATION_NAME: return multi.config.notificationName;
            default: return null;
        }
    }

    /**
     * Starts waiting files of the multi task up to its parallel limit, or finishes it when none
     * is left.
     */
    private void schedule(MultiTask multi) {
        List<Task> toStart = new ArrayList<>();
        boolean finished;
        synchronized (multi) {
            if (!DownloadStatus.isDownloadingStatus(multi.status)) {
                return;
            }
            for (Task task : multi.children) {
                // With maxParallel 2 and five idle files, the first two start; each taskDone frees
                // a slot, and the call to schedule that follows starts the next file.
                if (multi.running >= multi.maxParallel) {
                    break;
                }
                // Only idle files start, whether new or marked for retry; paused, failed and
                // succeeded files are skipped.
                if (task.status == DownloadStatus.IDLE) {
                    task.status = DownloadStatus.START;
                    multi.running++;
                    toStart.add(task);
                }
            }
            // If nothing is running after this pass, no file was idle either, so the multi task is
            // over.
            finished = multi.running == 0;
            if (finished) {
                Task failed = null;
                for (Task task : multi.children) {
                    // The first failed file in list order supplies the multi task's error; if file
                    // 2 failed with -504404 and file 3 with ERR_FILE, the multi task reports
                    // -504404.
                    if (task.status == DownloadStatus.FAILED && failed == null) {
                        failed = task;
                    }
                }
                multi.status = failed == null ? DownloadStatus.SUCCEEDED : DownloadStatus.FAILED;
                multi.errCode = failed == null ? 0 : failed.errCode;
                multi.errMsg = failed == null ? "" : failed.errMsg;
            } else {
                // DOWNLOADING is set once files have been handed out, even before any bytes
                // arrive.
                multi.status = DownloadStatus.DOWNLOADING;
            }
        }
        if (finished) {
            multi.notifyListener(multi.status);
        }
        for (final Task task : toStart) {
            // Connections are opened off the calling thread, so schedule itself only changes state
            // under the lock and queues work.
            DownloadNetworkManager.getCpuExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    connect(task);
                }
            });
        }
    }

    /**
     * Opens a connection for the task from the bytes its file already holds. The connection's
     * read loop then calls obtainBuffer, onRead and onSucceeded or onFailed.
     */
    private void connect(Task task) {
        try {
            File file = task.file();
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            if (task.config.onlyWifi && !isWifi()) {
                // Using up the retry budget makes taskFailed mark the file failed at once, without
                // a retry.
                task.retries = task.config.retryCount;
                taskFailed(task, ERR_NOT_WIFI, "not on wifi");
                return;
            }
            // The bytes already on disk give the resume point: 4096 bytes on disk send the header
            // Range: bytes=4096-.
            long offset = file.length();
            // A file whose length already matches the expected length skips the network and goes
            // straight to the length and md5 checks; on an md5 mismatch it is deleted and retried.
            if (offset > 0 && offset == task.config.expectFileLength) {
                checkFile(task);
                return;
            }
            // The headers text must be a JSON object; malformed text throws, and the catch below
            // fails the file with ERR_FILE, which may lead to a retry.
            JSONObject headers = TextUtils.isEmpty(task.config.headers) ? new JSONObject() : new JSONObject(task.config.headers);
            if (offset > 0) {
                headers.put("Range", "bytes=" + offset + "-");
            }
            JSONObject params = new JSONObject().put("headers", headers);
            long connectionId = nextConnectionId.getAndIncrement();
            OKHttpDownloadConnection connection = new OKHttpDownloadConnection(connectionId);
            synchronized (task) {
                // pause sets PAUSED before calling stopConnection, which takes this same lock. So
                // either this block sees the pause and drops the connection, or the connection is
                // registered in time for stopConnection to release it.
                if (task.status != DownloadStatus.START) {
                    return;
                }
                task.connection = connection;
                task.connectionId = connectionId;
                task.offset = offset;
                // failCode is cleared for each attempt, so an error recorded by an earlier attempt
                // is not reported for this one.
                task.failCode = 0;
                connections.put(connectionId, task);
            }
            // The call only opens the connection; all reading and the final result come back
            // through the static callbacks below.
            Jni.connectImpl.invoke(connection, task.config.url, params.toString(), "hades-downloader/" + VERSION);
        } catch (Throwable e) {
            taskFailed(task, ERR_FILE, "connect: " + e);
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) DownloadNetworkManager.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the device counts as not on wifi.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void stopConnection(Task task) {
        OKHttpDownloadConnection connection;
        synchronized (task) {
            // The id is removed first, so any further callbacks from this connection's read loop
            // return early.
            connections.remove(task.connectionId);
            connection = task.connection;
            task.connection = null;
        }
        if (connection != null) {
            try {
                Jni.release.invoke(connection);
            } catch (Throwable e) {
                Log.w(LOG_TAG, "release: " + e);
            }
        }
        IoUtils.closeQuietly(task.out);
        task.out = null;
    }

    /**
     * Retries the file while retries are left, else marks it failed.
     */
    private void taskFailed(Task task, int code, String message) {
        MultiTask multi = task.parent;
        boolean retry;
        synchronized (multi) {
            // Only a file that is still starting or downloading can fail, so a late report for a
            // paused or finished file is ignored. With retryCount 2, there are up to three
            // attempts: retries goes 0 to 1, then 1 to 2, and then the file fails.
            if (task.status != DownloadStatus.START && task.status != DownloadStatus.DOWNLOADING) {
                return;
            }
            retry = task.retries < task.config.retryCount;
            if (retry) {
                task.retries++;
                task.status = DownloadStatus.IDLE;
                Log.i(LOG_TAG, "retry " + task.retries + " of " + task.config.url + ": " + message);
            } else {
                task.status = DownloadStatus.FAILED;
                task.errCode = code;
                task.errMsg = message;
            }
        }
        // A retry passes null: no listener is called, but the slot is still freed, and schedule
        // starts the file again because it is now idle.
        taskDone(task, retry ? null : Boolean.FALSE);
    }

    private void taskSucceeded(Task task) {
        synchronized (task.parent) {
            // The same guard as in taskFailed, so a file succeeds at most once and never after a
            // pause.
            if (task.status != DownloadStatus.DOWNLOADING && task.status != DownloadStatus.START) {
                return;
            }
            task.status = DownloadStatus.SUCCEEDED;
        }
        taskDone(task, Boolean.TRUE);
    }

    /**
     * The file's listener hears the result before the file stops counting as running, so the
     * multi task cannot finish before every listener has run.
     */
    private void taskDone(Task task, Boolean succeeded) {
        IDownloadListener listener = task.listener();
        // Null marks a retry, which listeners are not told about.
        if (listener != null && succeeded != null) {
            DownloadInfo info = DownloadInfo.fromJson(task.infoJson());
            if (succeeded) {
                listener.onSuccess(info);
            } else {
                listener.onFailed(info);
            }
        }
        synchronized (task.parent) {
            // Decremented under the lock, after the listener has run and before schedule looks for
            // the next file.
            task.parent.running--;
        }
        schedule(task.parent);
    }

    /**
     * Holds the calling read loop so that all downloads together stay under the throttle speed.
     * Gives up early when the task's connection is stopped.
     */
    private void throttle(long connectionId, int size) {
        // The speed is read once per buffer; at 100000 B/s, a buffer of 16384 bytes costs 163 ms
        // of the shared budget.
        int speed = throttleSpeed;
        if (speed <= 0) {
            return;
        }
        long due;
        synchronized (throttleLock) {
            long now = System.currentTimeMillis();
            // Starting from max(nextFree, now) means budget left unused while idle cannot be saved
            // up. Two loops that each add 16384 at the same moment get due times of now+163 and
            // now+327, so together they stay near the limit.
            throttleNextFree = Math.max(throttleNextFree, now) + size * 1000L / speed;
            due = throttleNextFree;
        }
        try {
            // The loop wakes at least every 50 ms to see whether the connection was stopped or the
            // limit lifted, and an interrupt ends the wait.
            while (System.currentTimeMillis() < due && connections.containsKey(connectionId) && throttleSpeed > 0) {
                Thread.sleep(Math.min(50, due - System.currentTimeMillis()));
            }
        } catch (InterruptedException ignored) {
        }
    }

    static String digest(File file, String algorithm) throws Exception {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            for (int n; (n = in.read(buffer)) != -1; ) {
                md.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md.digest()) {
            // Each byte becomes two lowercase hex digits, so 0x0a gives "0a" and an MD5 digest
            // gives 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Hex digest of the file, or "" when it cannot be read. algorithm defaults to MD5.
     */
    public static String fileDigest(File file, String algorithm) {
        try {
            // An unknown algorithm name also gives "", through the caught
            // NoSuchAlgorithmException.
            return digest(file, TextUtils.isEmpty(algorithm) ? "MD5" : algorithm);
        } catch (Exception e) {
            return "";
        }
    }

    // ---- natives of OKHttpDownloadConnection, forwarded here by the stand-in library ----

    static long createBuffer(Object buffer, byte[] data, int length) {
        // Stores the buffer object and its backing array under a new address. onRead writes from
        // the array and returns the object, and recycleBuffer drops the entry.
        long address = INSTANCE.nextBufferAddress.getAndIncrement();
        INSTANCE.buffers.put(address, new Object[]{buffer, data});
        return address;
    }

    /**
     * The first buffer of a read loop. The response is checked here, before any byte is written:
     * 206 appends to the file, 200 rewrites it, anything else fails the task.
     */
    static Object obtainBuffer(long connectionId) {
        // A null return reports the failure; the failCode set here is what onFailed reports in
        // place of the code it receives.
        Task task = INSTANCE.connections.get(connectionId);
        if (task == null) {
            return null;
        }
        try {
            OKHttpDownloadConnection connection = task.connection;
            int code = (Integer) Jni.getResponseCode.invoke(connection);
            if (code != 200 && code != 206) {
                // A 404 gives -504404; a 416 after asking for a range past the end gives -504416.
                task.failCode = -504000 - code;
                return null;
            }
            if (code == 200) {
                // A 200 answer to a range request carries the whole file, so writing restarts at 0
                // and setLength below truncates the partial file.
                task.offset = 0;
            }
            String length = (String) Jni.getResponseHeaderFieldImpl.invoke(connection, "Content-Length");
            // The total is the offset plus Content-Length: an offset of 4096 and a Content-Length
            // of 10000 give 14096. A missing header gives -1, and a value that is not a number
            // throws and sets ERR_FILE.
            task.totalBytes = length == null ? -1 : task.offset + Long.parseLong(length);
            task.curBytes = task.offset;
            RandomAccessFile out = new RandomAccessFile(task.file(), "rw");
            // Bytes past the offset are cut off, so the appended body lines up with the part
            // already on disk.
            out.setLength(task.offset);
            out.seek(task.offset);
            task.out = out;
            task.status = DownloadStatus.DOWNLOADING;
            task.startTime = System.currentTimeMillis();
            // The method is static, so it is invoked with a null target; the address it returns
            // keys the pair that createBuffer stored, and element 0 is the buffer object.
            long address = (Long) Jni.createJavaBuffer.invoke(null, BUFFER_SIZE);
            return INSTANCE.buffers.get(address)[0];
        } catch (Throwable e) {
            task.failCode = ERR_FILE;
            Log.e(LOG_TAG, "obtainBuffer: " + e);
            return null;
        }
    }

    static Object onRead(long connectionId, long address, int size) {
        Task task = INSTANCE.connections.get(connectionId);
        Object[] buffer = INSTANCE.buffers.get(address);
        if (task == null || buffer == null) {
            return null;
        }
        try {
            // Writes size bytes from the array behind this address, at the file position that the
            // previous writes left.
            task.out.write((byte[]) buffer[1], 0, size);
        } catch (Throwable e) {
            task.failCode = ERR_FILE;
            return null;
        }
        task.curBytes += size;
        // The throttle blocks this read loop's own thread, so the next read waits until the budget
        // allows it.
        INSTANCE.throttle(connectionId, size);
        // Listeners run on the read loop's thread, once per buffer.
        IDownloadListener listener = task.listener();
        if (listener != null) {
            listener.onProgress(DownloadInfo.fromJson(task.infoJson()));
        }
        task.parent.notifyListener(DownloadStatus.DOWNLOADING);
        return buffer[0];
    }

    static void recycleBuffer(long connectionId, long address) {
        // After this, an onRead with the same address returns null.
        INSTANCE.buffers.remove(address);
    }

    /**
     * The whole body is in: checks the expected length and md5 before the file counts as done.
     */
    static void onSucceeded(long connectionId) {
        // remove returns the task only once, so a stopped connection or a repeated report does
        // nothing.
        Task task = INSTANCE.connections.remove(connectionId);
        if (task == null) {
            return;
        }
        IoUtils.closeQuietly(task.out);
        task.out = null;
        INSTANCE.checkFile(task);
    }

    /**
     * The whole file is there: it counts as done when its length and md5 are as expected.
     */
    private void checkFile(Task task) {
        File file = task.file();
        DownloadConfig c = task.config;
        // An expected length of 0 or less skips the length check, and an empty md5 skips the
        // digest check.
        if (c.expectFileLength > 0 && file.length() != c.expectFileLength) {
            String message = "size " + file.length() + " != " + c.expectFileLength;
            // The file is deleted so that a retry downloads from 0 instead of resuming a bad file.
            file.delete();
            taskFailed(task, ERR_SIZE_MISMATCH, message);
        } else if (!TextUtils.isEmpty(c.md5) && !c.md5.equalsIgnoreCase(fileDigest(file, "MD5"))) {
            file.delete();
            taskFailed(task, ERR_MD5_MISMATCH, "md5 mismatch");
        } else {
            // Progress is set to the file's real size, so the final report shows it complete.
            task.totalBytes = file.length();
            task.curBytes = task.totalBytes;
            taskSucceeded(task);
        }
    }

    static void onFailed(long connectionId, int code, String message) {
        Task task = INSTANCE.connections.remove(connectionId);
        if (task == null) {
            return;
        }
        IoUtils.closeQuietly(task.out);
        task.out = null;
        // A code recorded by obtainBuffer or onRead wins, so a 404 is reported as -504404 whatever
        // code arrives here.
        INSTANCE.taskFailed(task, task.failCode != 0 ? task.failCode : code, message);
    }

    /** The connection's private methods that the engine calls, as the native engine does over JNI. */
    private static class Jni {
        /**
         * Resolved when Jni is first used, inside connect; a missing method fails Jni's
         * initialization, and connect's catch turns that into ERR_FILE.
         */
        static final Method connectImpl = method("connectImpl", String.class, String.class, String.class);
        static final Method getResponseCode = method("getResponseCode");
        static final Method getResponseHeaderFieldImpl = method("getResponseHeaderFieldImpl", String.class);
        static final Method release = method("release");
        static final Method createJavaBuffer = method("createJavaBuffer", int.class);

        private static Method method(String name, Class<?>... types) {
            try {
                Method method = OKHttpDownloadConnection.class.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The fields written on read-loop threads and read elsewhere are volatile; retries and running
     * state change under the multi task's lock, and the connection fields under this task's lock.
     */
    private static class Task {
        final int id;
        final DownloadConfig config;
        final MultiTask parent;
        volatile int status = DownloadStatus.IDLE;
        volatile long curBytes;
        volatile long totalBytes;
        volatile int errCode;
        volatile String errMsg = "";
        /**
         * The error code an engine callback found during the current connection, or 0 for none.
         */
        volatile int failCode;
        int retries;
        /**
         * The bytes on disk when the current connection started; speed counts only the bytes added
         * since then.
         */
        long offset;
        long startTime;
        long connectionId;
        OKHttpDownloadConnection connection;
        volatile RandomAccessFile out;

        Task(int id, DownloadConfig config, MultiTask parent) {
            this.id = id;
            this.config = config;
            this.parent = parent;
        }

        File file() {
            return new File(config.savePath, config.fileName);
        }

        IDownloadListener listener() {
            // The file's own listener wins over the multi config's listener.
            return config.downloadListener != null ? config.downloadListener : parent.config.downloadListener;
        }

        JSONObject infoJson() {
            long elapsed = System.currentTimeMillis() - startTime;
            // Speed is the bytes from this connection times 1000 over the elapsed ms: 50000 bytes
            // in 2000 ms give 25000 B/s.
            return info(id, status, curBytes, totalBytes, elapsed > 0 ? (curBytes - offset) * 1000 / elapsed : 0);
        }
    }

    private static class MultiTask {
        final int id;
        final DownloadMultiConfig config;
        final int maxParallel;
        /**
         * Filled only in createMulti, before the task is put in the map, so it is read later
         * without copying.
         */
        final List<Task> children = new ArrayList<>();
        volatile int status = DownloadStatus.IDLE;
        volatile int errCode;
        volatile String errMsg = "";
        /**
         * Files handed out and not yet done; it changes only under this object's lock.
         */
        int running;

        MultiTask(int id, DownloadMultiConfig config, int maxParallel) {
            this.id = id;
            this.config = config;
            this.maxParallel = maxParallel;
        }

        int countSucceeded() {
            int n = 0;
            for (Task task : children) {
                if (task.status == DownloadStatus.SUCCEEDED) {
                    n++;
                }
            }
            return n;
        }

        void notifyListener(int event) {
            IDownloadMultiListener listener = config.downloadMultiListener;
            if (listener == null) {
                return;
            }
            long cur = 0;
            long total = 0;
            long speed = 0;
            for (Task task : children) {
                cur += task.curBytes;
                // Each file counts the larger of its reported and expected sizes, so an unknown
                // total of -1 with an expected 8000 counts as 8000.
                total += Math.max(task.totalBytes, task.config.expectFileLength);
                // The combined speed sums the current rate of each active file.
                speed += DownloadStatus.isDownloadingStatus(task.status) ? task.infoJson().optLong("transient_speed") : 0;
            }
            DownloadMultiInfo info = DownloadMultiInfo.fromJson(DownloaderImpl.info(id, status, cur, total, speed));
            switch (event) {
                case DownloadStatus.START: listener.onStart(info); break;
                case DownloadStatus.DOWNLOADING: listener.onProgress(info); break;
                case DownloadStatus.PAUSED: listener.onPause(info); break;
                case DownloadStatus.SUCCEEDED: listener.onSuccess(info); break;
                // FAILED, and any code not listed above, goes to onFailed.
                default: listener.onFailed(info);
            }
        }
    }

    /**
     * Key names must match the optLong("transient_speed") read in notifyListener; a put that fails
     * just leaves that key out.
     */
    static JSONObject info(int id, int status, long curBytes, long totalBytes, long speed) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).put("status", status).put("cur_bytes", curBytes)
                    .put("total_bytes", totalBytes).put("transient_speed", speed);
        } catch (Exception ignored) {
        }
        return json;
    }
}
