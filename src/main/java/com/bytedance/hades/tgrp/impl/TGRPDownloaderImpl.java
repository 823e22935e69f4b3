/*
 * Keeps an app's resource list in memory, orders batches of resources in a priority queue and runs
 * only the queue head through the download engine. init parses the lists on a background executor.
 * The createBatch methods then copy resources into Batch objects, startDownload inserts a batch by
 * rank and the active policy, and runHead starts or resumes the head. Each Batch listens to its
 * engine multi task: every finished file is checked and renamed into place, and progress and
 * results fan out to the batch, global and patch listeners and to the service's notification
 * upcall. When a batch ends it leaves the queue and the next head runs.
 */
package com.bytedance.hades.tgrp.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.hades.downloader.api.Downloader;
import com.bytedance.hades.downloader.api.data.DownloadConfig;
import com.bytedance.hades.downloader.api.data.DownloadInfo;
import com.bytedance.hades.downloader.api.data.DownloadMultiConfig;
import com.bytedance.hades.downloader.api.data.DownloadMultiInfo;
import com.bytedance.hades.downloader.api.data.DownloadStatus;
import com.bytedance.hades.downloader.api.listener.IDownloadListener;
import com.bytedance.hades.downloader.api.listener.IDownloadMultiListener;
import com.bytedance.hades.downloader.impl.DownloadNetworkManager;
import com.bytedance.hades.downloader.impl.DownloaderImpl;
import com.bytedance.hades.tgrp.api.ResCheckListener;
import com.bytedance.hades.tgrp.api.ResInfo;
import com.bytedance.hades.tgrp.api.TGRPBatchDownloadListener;
import com.bytedance.hades.tgrp.api.TGRPDownloader;
import com.bytedance.hades.tgrp.api.TGRPGlobalDownloadListener;
import com.bytedance.hades.tgrp.api.TGRPInitListener;
import com.bytedance.hades.tgrp.api.TGRPPatchListener;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Resource-pack downloader of one app. The resource list protocol: each string of
 * DownloadConfig2.resList is a JSON array of {"name", "url", "md5", "size", "label", "index"};
 * name is the path under the save path, and a missing url is appBaseResJson's "base_url" + name.
 * Names in ignoreList are never downloaded. checksum names the digest algorithm of the "md5"
 * values (MD5 when empty).
 * A batch is a set of resources. Started batches wait in a queue, head first; the head downloads
 * as one multi task of the download engine, whose id is also its notification id. Each file is
 * written to name + ".tmp" and patched into place once its digest is checked.
 */
public class TGRPDownloaderImpl implements TGRPDownloader {
    private static final String TAG = "TGRP";
    public static final int ERR_INIT = -1;
    public static final int ERR_CHECKSUM = -506001;
    private static final String TEMP_SUFFIX = ".tmp";
    /**
     * Static, so batch ids are unique across every downloader instance in the process; they start
     * at 1, which keeps -1 free as the not-inited result.
     */
    private static final AtomicInteger nextBatchId = new AtomicInteger(1);

    /**
     * service, logLevel, lifo and interruptPolicy are static as well, so one service, one log
     * threshold and one batch policy hold for all downloader instances.
     */
    private static volatile Object service;
    /** The service's notification upcall, looked up on the first report. */
    private static volatile Method notifyMethod;
    private static volatile int logLevel = Log.INFO;
    /**
     * lifo false means FIFO order; interruptPolicy is a bit set of the POLICY_*_INTERRUPT flags.
     */
    private static volatile boolean lifo;
    private static volatile int interruptPolicy;

    final String uuid;
    private final Context context;
    private final String savePath;
    private final String checksum;
    /**
     * Keyed by resource name, in list order; iterating it requires holding its lock, as select
     * does.
     */
    private final Map<String, ResInfo> resources = Collections.synchronizedMap(new LinkedHashMap<String, ResInfo>());
    /**
     * Every created batch by id, queued or not, until clearBatchInfo drops it.
     */
    private final Map<Integer, Batch> batches = new ConcurrentHashMap<>();
    /**
     * Started batches in run order, guarded by synchronizing on the list itself; index 0 is the
     * one the engine runs.
     */
    private final List<Batch> queue = new ArrayList<>();
    private volatile boolean inited;
    private volatile boolean initing;
    /**
     * Set only after a successful parse; run() reads its headers, and batches can only be created
     * after init, so it is set whenever a batch runs.
     */
    private volatile DownloadConfig2 config;
    private volatile TGRPGlobalDownloadListener globalListener;
    private volatile TGRPInitListener initListener;
    /**
     * retryTime, maxParallelCount and onlyWifi are read when run() builds a new multi task, so
     * changes affect later tasks only, not one being resumed.
     */
    private volatile int retryTime = 3;
    private volatile int maxParallelCount = 4;
    private volatile boolean onlyWifi;

    public TGRPDownloaderImpl(Context context, String uuid, String savePath, String checksum) {
        // Keeps the application context, so no activity is held by the downloader.
        this.context = context.getApplicationContext();
        this.uuid = uuid;
        this.savePath = savePath;
        this.checksum = checksum;
    }

    // ---- natives of TGRPServiceImpl, forwarded here by the stand-in library ----

    /**
     * The service reports batch status to notifications through it.
     */
    static void initService(Object tgrpService) {
        service = tgrpService;
    }

    static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * Android priorities grow with severity: with logLevel at Log.INFO a Log.DEBUG message is
     * dropped and Log.WARN is printed.
     */
    private static void log(int level, String msg) {
        if (level >= logLevel) {
            Log.println(level, TAG, msg);
        }
    }

    /**
     * The status upcall the native engine makes: 1 start, 2 pause, 3 success, 4 failure,
     * 5 progress.
     */
    private static void notifyService(int id, int status, long downloaded, long total) {
        // Read once into a local so that a concurrent initService can't swap the target between
        // the null check and the call.
        Object target = service;
        if (target == null) {
            return;
        }
        try {
            Method method = notifyMethod;
            // The reflective lookup is cached after its first success; if the lookup throws,
            // notifyMethod stays null and the next report tries again.
            if (method == null) {
                method = TGRPServiceImpl.class.getDeclaredMethod("notifyNotificationFromNative",
                        long.class, int.class, long.class, long.class);
                method.setAccessible(true);
                notifyMethod = method;
            }
            // The id is widened to long to match the method's first parameter; any failure,
            // including one thrown inside the service, is logged at WARN and dropped.
            method.invoke(target, (long) id, status, downloaded, total);
        } catch (Throwable e) {
            log(Log.WARN, "notify: " + e);
        }
    }

    /**
     * POLICY_FIFO or POLICY_LIFO orders batches of equal priority in the queue. With
     * POLICY_LOW_INTERRUPT a started batch of higher priority pauses the downloading one, with
     * POLICY_EQUAL_INTERRUPT one of equal priority does too; value switches the policy on or off.
     */
    static void setBatchPolicy(int policy, int specVal, boolean value) {
        // Both ordering policies share one flag: lifo ends up true for POLICY_LIFO with value true
        // or for POLICY_FIFO with value false, so switching FIFO off means LIFO.
        if (policy == POLICY_FIFO || policy == POLICY_LIFO) {
            lifo = (policy == POLICY_LIFO) == value;
        } else {
            // Any other policy is treated as a bit: value true sets it in interruptPolicy and
            // false clears it, leaving the other bits alone.
            interruptPolicy = value ? (interruptPolicy | policy) : (interruptPolicy & ~policy);
        }
    }

    // ---- init and resources ----

    @Override
    public void init(final DownloadConfig2 initInfo) {
        // Ignores a call while a parse is running or after success; after a failure initing is
        // false again, so init can be called once more.
        if (inited || initing) {
            return;
        }
        initing = true;
        DownloadNetworkManager.getCpuExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // config is published only after parsing succeeds and inited only after that;
                    // as both are volatile, a thread that sees inited also sees config.
                    parseResList(initInfo);
                    config = initInfo;
                    inited = true;
                    initing = false;
                    log(Log.INFO, "init " + uuid + ": " + resources.size() + " resources");
                    TGRPInitListener listener = initListener;
                    if (listener != null) {
                        listener.onInitSuccess();
                    }
                } catch (Throwable e) {
                    initing = false;
                    TGRPInitListener listener = initListener;
                    if (listener != null) {
                        // Any exception, such as malformed JSON in one of the lists, is reported
                        // as ERR_INIT with the exception text.
                        listener.onInitFailed(ERR_INIT, e.toString());
                    }
                }
            }
        });
    }

    private void parseResList(DownloadConfig2 initInfo) throws Exception {
        // appBaseResJson must itself parse as a JSON object or init fails; a missing base_url
        // gives an empty prefix, so a url-less resource gets its bare name as url.
        String baseUrl = new JSONObject(initInfo.getAppBaseResJson()).optString("base_url", "");
        List<String> ignored = new ArrayList<>();
        for (String list : initInfo.getIgnoreList()) {
            JSONArray names = new JSONArray(list);
            for (int i = 0; i < names.length(); i++) {
                ignored.add(names.getString(i));
            }
        }
        // Parsed into a local map and merged only at the end, so a JSON error in any list leaves
        // resources unchanged.
        Map<String, ResInfo> parsed = new LinkedHashMap<>();
        for (String list : initInfo.getResList()) {
            JSONArray array = new JSONArray(list);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ResInfo res = new ResInfo();
                res.name = item.getString("name");
                // Ignored names are skipped before the other fields are read, so they never enter
                // resources.
                if (ignored.contains(res.name)) {
                    continue;
                }
                // The prefix is joined without a separator: base_url "pack/" and name "img/a.png"
                // without a url give "pack/img/a.png".
                res.url = item.optString("url", baseUrl + res.name);
                res.md5 = item.optString("md5", "");
                res.size = item.optLong("size", 0);
                res.label = item.optString("label", "");
                // Without an explicit index a resource gets the number of distinct names parsed so
                // far; a duplicate name replaces the earlier entry and adds no count.
                res.index = item.optInt("index", parsed.size());
                res.path = new File(savePath, res.name).getAbsolutePath();
                File file = new File(res.path);
                // Only existence and length are checked here, not the digest; a listed size of 0
                // or less accepts any length.
                res.downloaded = file.isFile() && (res.size <= 0 || file.length() == res.size);
                parsed.put(res.name, res);
            }
        }
        // putAll adds or replaces entries by name and never removes names that are absent from the
        // new lists.
        resources.putAll(parsed);
    }

    @Override
    public boolean isInited() {
        return inited;
    }

    @Override
    public boolean isIniting() {
        return initing;
    }

    @Override
    public boolean isResFileDownloaded(String resName) {
        return isResFileDownloaded(getResInfo(resName));
    }

    @Override
    public boolean isResFileDownloaded(ResInfo resInfo) {
        // Reads the cached flag only; the file itself is not looked at.
        return resInfo != null && resInfo.downloaded;
    }

    @Override
    public boolean isResFileCorrect(String resName) {
        return isResFileCorrect(getResInfo(resName));
    }

    /**
     * The file is there with the listed size and digest.
     */
    @Override
    public boolean isResFileCorrect(ResInfo resInfo) {
        return resInfo != null && isCorrect(new File(resInfo.path), resInfo);
    }

    private boolean isCorrect(File file, ResInfo res) {
        // The cheap checks come first, so the digest is only computed when the file exists with
        // the right length; an empty md5 skips the digest, and equalsIgnoreCase accepts either hex
        // case.
        return file.isFile() && (res.size <= 0 || file.length() == res.size)
                && (TextUtils.isEmpty(res.md5) || res.md5.equalsIgnoreCase(DownloaderImpl.fileDigest(file, checksum)));
    }

    @Override
    public ResInfo[] getResInfoList() {
        return select(null, null);
    }

    @Override
    public ResInfo[] getResInfoListByLabel(String label) {
        return select(label, null);
    }

    @Override
    public ResInfo[] getDownloadedResInfoList() {
        return select(null, true);
    }

    @Override
    public ResInfo[] getNotDownloadedResInfoList() {
        return select(null, false);
    }

    private ResInfo[] select(String label, Boolean downloaded) {
        List<ResInfo> out = new ArrayList<>();
        // Held for the whole loop, since iterating a synchronizedMap without its lock could fail
        // while a parse merges entries.
        synchronized (resources) {
            for (ResInfo res : resources.values()) {
                // A null label or a null downloaded filter matches everything; the Boolean filter
                // is unboxed for the comparison, so TRUE selects downloaded resources.
                if ((label == null || label.equals(res.label)) && (downloaded == null || downloaded == res.downloaded)) {
                    out.add(res);
                }
            }
        }
        return out.toArray(new ResInfo[0]);
    }

    @Override
    public ResInfo getResInfo(String resName) {
        return resName == null ? null : resources.get(resName);
    }

    @Override
    public int getResCount() {
        return resources.size();
    }

    @Override
    public boolean deleteRes(ResInfo inResInfo) {
        if (inResInfo == null) {
            return false;
        }
        File file = new File(inResInfo.path);
        // The partial TEMP_SUFFIX file goes too, so progressBytes no longer counts it.
        new File(inResInfo.path + TEMP_SUFFIX).delete();
        file.delete();
        // The flag is cleared even if the delete fails; the return value reports whether the final
        // file is really gone.
        inResInfo.downloaded = false;
        return !file.exists();
    }

    @Override
    public boolean deleteRes(String resName) {
        return deleteRes(getResInfo(resName));
    }

    /**
     * A file-system handle of the native engine; files here always go to the save path.
     */
    @Override
    public void setFileSystem(long fsId) {
        log(Log.INFO, "setFileSystem " + fsId + " ignored, files go to " + savePath);
    }

    // ---- batches ----

    @Override
    public int downloadAllRes() {
        return downloadAllRes(null);
    }

    @Override
    public int downloadAllRes(TGRPBatchDownloadListener listener, boolean needStrictContent) {
        return startNew(createBatchByAllRes(needStrictContent), listener);
    }

    @Override
    public int downloadAllRes(TGRPBatchDownloadListener listener) {
        return downloadAllRes(listener, false);
    }

    @Override
    public int downloadByLabel(String appLabel) {
        return downloadByLabel(appLabel, null);
    }

    @Override
    public int downloadByLabel(String appLabel, TGRPBatchDownloadListener listener, boolean needStrictContent) {
        return startNew(createBatchByLabel(appLabel, needStrictContent), listener);
    }

    @Override
    public int downloadByLabel(String appLabel, TGRPBatchDownloadListener listener) {
        return downloadByLabel(appLabel, listener, false);
    }

    @Override
    public int downloadResList(ResInfo[] resInfoList) {
        return downloadResList(resInfoList, null);
    }

    @Override
    public int downloadResList(ResInfo[] resInfoList, TGRPBatchDownloadListener listener, boolean needStrictContent) {
        return startNew(createBatchByResList(resInfoList, needStrictContent), listener);
    }

    @Override
    public int downloadResList(ResInfo[] resInfoList, TGRPBatchDownloadListener listener) {
        return downloadResList(resInfoList, listener, false);
    }

    @Override
    public int downloadResInDirectory(String resDirectory) {
        return downloadResInDirectory(resDirectory, null);
    }

    @Override
    public int downloadResInDirectory(String resDirectory, TGRPBatchDownloadListener listener, boolean needStrictContent) {
        return startNew(createBatchByDirectory(resDirectory, needStrictContent), listener);
    }

    @Override
    public int downloadResInDirectory(String resDirectory, TGRPBatchDownloadListener listener) {
        return downloadResInDirectory(resDirectory, listener, false);
    }

    private int startNew(int batchId, TGRPBatchDownloadListener listener) {
        // An id of -1 (before init) skips both listener and start and is returned unchanged.
        if (batchId > 0) {
            registerBatchListener(batchId, listener);
            startDownload(batchId);
        }
        return batchId;
    }

    @Override
    public int createBatchByAllRes(boolean needStrictContent) {
        return createBatch(getResInfoList(), needStrictContent);
    }

    @Override
    public int createBatchByAllRes() {
        return createBatchByAllRes(false);
    }

    @Override
    public int createBatchByLabel(String appLabel, boolean needStrictContent) {
        return createBatch(getResInfoListByLabel(appLabel), needStrictContent);
    }

    @Override
    public int createBatchByLabel(String appLabel) {
        return createBatchByLabel(appLabel, false);
    }

    @Override
    public int createBatchByResList(ResInfo[] resInfoList, boolean needStrictContent) {
        List<ResInfo> known = new ArrayList<>();
        // Entries are matched by name and replaced with the downloader's own ResInfo objects, so
        // flag updates land in the shared instances; null or unknown entries are dropped.
        for (ResInfo res : resInfoList) {
            if (res != null && resources.get(res.name) != null) {
                known.add(resources.get(res.name));
            }
        }
        return createBatch(known.toArray(new ResInfo[0]), needStrictContent);
    }

    @Override
    public int createBatchByResList(ResInfo[] resInfoList) {
        return createBatchByResList(resInfoList, false);
    }

    @Override
    public int createBatchByDirectory(String resDirectory, boolean needStrictContent) {
        // The added slash keeps "maps" from matching "maps2/a": only names under "maps/" qualify.
        String prefix = resDirectory.endsWith("/") ? resDirectory : resDirectory + "/";
        List<ResInfo> out = new ArrayList<>();
        for (ResInfo res : getResInfoList()) {
            if (res.name.startsWith(prefix)) {
                out.add(res);
            }
        }
        return createBatch(out.toArray(new ResInfo[0]), needStrictContent);
    }

    @Override
    public int createBatchByDirectory(String resDirectory) {
        return createBatchByDirectory(resDirectory, false);
    }

    /**
     * -1 before init has finished.
     */
    private int createBatch(ResInfo[] res, boolean needStrictContent) {
        if (!inited) {
            return -1;
        }
        // The batch copies the array's entries into its own list; the ResInfo objects themselves
        // stay shared with resources.
        Batch batch = new Batch(nextBatchId.getAndIncrement(), res, needStrictContent);
        batches.put(batch.id, batch);
        return batch.id;
    }

    @Override
    public void startDownload(int batchId) {
        Batch batch = batches.get(batchId);
        if (batch == null) {
            return;
        }
        Batch interrupted = null;
        synchronized (queue) {
            // A batch that is already queued keeps its place, and starting it again does nothing.
            if (queue.contains(batch)) {
                return;
            }
            int at = 0;
            // Walks past every entry that stays ahead. Example: queue [A downloading at rank 5, B
            // at rank 3] and new C at rank 4 with no interrupt bit: A stays, B doesn't, so C goes
            // to index 1, giving [A, C, B].
            while (at < queue.size() && goesBefore(queue.get(at), batch, at == 0)) {
                at++;
            }
            // Landing at index 0 of a non-empty queue displaces the old head; it is paused outside
            // the lock and resumed by run() once it is head again.
            if (at == 0 && !queue.isEmpty()) {
                interrupted = queue.get(0);
            }
            queue.add(at, batch);
        }
        if (interrupted != null) {
            interrupted.pause();
        }
        // Starts the head if it isn't already downloading; when the new batch went behind a
        // running head, nothing changes.
        runHead();
    }

    /**
     * Whether queued stays ahead of the new batch; head is the downloading one, which only the
     * interrupt policies move back.
     */
    private boolean goesBefore(Batch queued, Batch batch, boolean head) {
        int queuedRank = queued.rank();
        int newRank = batch.rank();
        // Example for the head: with POLICY_LOW_INTERRUPT set, a new batch at rank 6 displaces a
        // downloading head at rank 5; with no interrupt bit set, a downloading head always stays.
        if (head && queued.isDownloading()) {
            int policy = interruptPolicy;
            return !(newRank > queuedRank && (policy & POLICY_LOW_INTERRUPT) != 0) && !(newRank == queuedRank && (policy & POLICY_EQUAL_INTERRUPT) != 0);
        }
        // Everywhere else, including a head that isn't running, only rank counts: a higher rank
        // stays ahead, and an equal rank stays ahead under FIFO but lets the new batch pass under
        // LIFO.
        return queuedRank > newRank || (queuedRank == newRank && !lifo);
    }

    @Override
    public void startDownload(int[] batchIds) {
        for (int batchId : batchIds) {
            startDownload(batchId);
        }
    }

    private void runHead() {
        Batch head;
        synchronized (queue) {
            head = queue.isEmpty() ? null : queue.get(0);
        }
        // A head that is already downloading is left alone, so repeated calls never start a task
        // twice.
        if (head != null && !head.isDownloading()) {
            head.run();
        }
    }

    private void finished(Batch batch) {
        synchronized (queue) {
            // Removing the finished batch promotes the next one, which runHead then starts.
            queue.remove(batch);
        }
        runHead();
    }

    @Override
    public void pauseDownload() {
        List<Batch> all;
        synchronized (queue) {
            all = new ArrayList<>(queue);
            // The queue is emptied, so the paused batches won't resume on their own; each needs
            // startDownload again.
            queue.clear();
        }
        for (Batch batch : all) {
            batch.pause();
        }
    }

    @Override
    public void pauseDownload(int batchId) {
        Batch batch = batches.get(batchId);
        if (batch == null) {
            return;
        }
        synchronized (queue) {
            // Dequeued before pausing so that the following runHead sees the new head; a batch
            // behind the head is simply dropped from the queue.
            queue.remove(batch);
        }
        batch.pause();
        runHead();
    }

    @Override
    public int getDownloadingBatchId() {
        synchronized (queue) {
            // The queue head, whether or not its task is running at this moment.
            return queue.isEmpty() ? -1 : queue.get(0).id;
        }
    }

    @Override
    public int[] getDownloadingBatchSequence() {
        synchronized (queue) {
            int[] ids = new int[queue.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = queue.get(i).id;
            }
            return ids;
        }
    }

    @Override
    public BatchDownloadInfo getBatchDownloadInfo(int batchId) {
        Batch batch = batches.get(batchId);
        if (batch == null) {
            return null;
        }
        BatchDownloadInfo info = new BatchDownloadInfo();
        // Total uses listed sizes; downloaded adds listed sizes of finished resources plus the
        // current TEMP_SUFFIX lengths of the rest, so it grows during a run.
        info.totalBytes = getListResDataTotalBytes(batch.resArray());
        info.downloadedBytes = batch.progressBytes();
        return info;
    }

    /**
     * Only before the batch starts; returns the resources left in it, or -1.
     */
    @Override
    public int excludeResFromBatch(int batchId, ResInfo[] resInfoList) {
        Batch batch = batches.get(batchId);
        // multiId stays 0 until the first run(), so this refuses any batch that has ever run.
        if (batch == null || batch.multiId != 0) {
            return -1;
        }
        for (ResInfo res : resInfoList) {
            // Looked up by name in the downloader's own objects; names it doesn't know remove
            // nothing.
            batch.res.remove(resources.get(res.name));
        }
        return batch.res.size();
    }

    /**
     * A pre-download batch queues behind every other batch.
     */
    @Override
    public void setBatchPreDownload(int batchId, boolean isPreDownload) {
        Batch batch = batches.get(batchId);
        if (batch != null) {
            batch.preDownload = isPreDownload;
        }
    }

    @Override
    public void setBatchStage(int batchId, boolean start) {
        if (start) {
            startDownload(batchId);
        } else {
            pauseDownload(batchId);
        }
    }

    /**
     * Higher priorities queue first.
     */
    @Override
    public void setPriority(int batchId, int priority) {
        Batch batch = batches.get(batchId);
        if (batch != null) {
            // Read only when startDownload places a batch, so changing it doesn't reorder a batch
            // that is already queued.
            batch.priority = priority;
        }
    }

    /**
     * Within the batch, resources of higher priority download first.
     */
    @Override
    public void setPriority(int batchId, int resIndex, int priority) {
        Batch batch = batches.get(batchId);
        if (batch != null) {
            // Keyed by the resource's index field, not its position in the batch, and read when
            // run() sorts the missing files; resources without an entry count as 0.
            batch.resPriority.put(resIndex, priority);
        }
    }

    @Override
    public void clearResNotInBatch() {
        List<ResInfo> inBatch = new ArrayList<>();
        for (Batch batch : batches.values()) {
            // A resource is kept when any known batch lists it, queued or idle.
            inBatch.addAll(batch.res);
        }
        for (ResInfo res : getResInfoList()) {
            // Every other resource loses both its final and its temporary file.
            if (!inBatch.contains(res)) {
                deleteRes(res);
            }
        }
    }

    @Override
    public void clearBatchInfo() {
        // Iterates a copy of the keys, since each call removes its id from batches.
        for (Integer batchId : new ArrayList<>(batches.keySet())) {
            clearBatchInfo(batchId);
        }
    }

    /**
     * Forgets the batch, stopping it first.
     */
    @Override
    public void clearBatchInfo(int batchId) {
        Batch batch = batches.get(batchId);
        if (batch == null) {
            return;
        }
        // Paused and dequeued first, so its task is stopped before the batch is forgotten and its
        // task removed from the engine.
        pauseDownload(batchId);
        batches.remove(batchId);
        if (batch.multiId != 0) {
            DownloaderImpl.getInstance().remove(batch.multiId);
        }
    }

    @Override
    public int resCheck(final int batchId) {
        final Batch batch = batches.get(batchId);
        if (batch == null) {
            return -1;
        }
        // Runs on the CPU executor, off the caller's thread; the return value 0 only means the
        // check was scheduled.
        DownloadNetworkManager.getCpuExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ResCheckListener listener = batch.checkListener;
                if (listener != null) {
                    listener.onResCheckStart(batchId);
                }
                List<ResInfo> passed = new ArrayList<>();
                List<ResInfo> failed = new ArrayList<>();
                long passedSize = 0;
                long total = getListResDataTotalBytes(batch.resArray());
                for (ResInfo res : batch.resArray()) {
                    // Overwrites the cached flag with the full size and digest check, so a corrupt
                    // file found here is fetched again by the next run().
                    res.downloaded = isResFileCorrect(res);
                    (res.downloaded ? passed : failed).add(res);
                    passedSize += res.downloaded ? res.size : 0;
                    if (listener != null) {
                        // The count is of passed resources, not checked ones, out of the batch
                        // size.
                        listener.onResCheckProgress(batchId, passed.size(), batch.res.size(), passedSize, total);
                    }
                }
                if (listener != null) {
                    listener.onResCheckResult(batchId, passed.toArray(new ResInfo[0]), failed.toArray(new ResInfo[0]));
                }
            }
        });
        return 0;
    }

    /**
     * Stops every batch; the downloader is not used again.
     */
    void destroy() {
        // Pausing first empties the queue, so the clearing that follows finds no head to promote.
        pauseDownload();
        clearBatchInfo();
        globalListener = null;
        initListener = null;
    }

    // ---- listeners and knobs ----

    @Override
    public TGRPDownloader registerGlobalDownloadListener(TGRPGlobalDownloadListener globalListener) {
        this.globalListener = globalListener;
        return this;
    }

    @Override
    public TGRPDownloader unregisterGlobalDownloadListener() {
        globalListener = null;
        return this;
    }

    @Override
    public TGRPDownloader registerBatchListener(int batchId, TGRPBatchDownloadListener batchListener) {
        Batch batch = batches.get(batchId);
        if (batch != null) {
            // Replaces any earlier listener; an unknown id is ignored and the call still returns
            // this for chaining.
            batch.listener = batchListener;
        }
        return this;
    }

    @Override
    public TGRPDownloader unregisterBatchListener(int batchId) {
        return registerBatchListener(batchId, null);
    }

    /**
     * A listener registered after init has finished is told at once.
     */
    @Override
    public TGRPDownloader registerInitListener(TGRPInitListener initListener) {
        this.initListener = initListener;
        // A listener set after init has finished gets its success right here, since the init task
        // has already made its call.
        if (inited && initListener != null) {
            initListener.onInitSuccess();
        }
        return this;
    }

    @Override
    public TGRPDownloader unregisterInitListener() {
        initListener = null;
        return this;
    }

    @Override
    public TGRPDownloader registerPatchListener(int batchId, TGRPPatchListener patchListener) {
        Batch batch = batches.get(batchId);
        if (batch != null) {
            batch.patchListener = patchListener;
        }
        return this;
    }

    @Override
    public TGRPDownloader unregisterPatchListener(int batchId) {
        return registerPatchListener(batchId, null);
    }

    @Override
    public TGRPDownloader registerResCheckListener(int batchId, ResCheckListener resCheckListener) {
        Batch batch = batches.get(batchId);
        if (batch != null) {
            batch.checkListener = resCheckListener;
        }
        return this;
    }

    @Override
    public TGRPDownloader unregisterResCheckListener(int batchId) {
        return registerResCheckListener(batchId, null);
    }

    @Override
    public TGRPDownloader setRetryTime(int retryTime) {
        this.retryTime = retryTime;
        return this;
    }

    @Override
    public TGRPDownloader setMaxParallelCount(int maxParallelCount) {
        this.maxParallelCount = maxParallelCount;
        return this;
    }

    @Override
    public TGRPDownloader setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
        return this;
    }

    /**
     * Bytes per second for all downloads; 0 lifts the limit.
     */
    @Override
    public TGRPDownloader setThrottleNetSpeed(long netSpeed) {
        Downloader.getInstance().setThrottleNetSpeed(0, (int) netSpeed);
        return this;
    }

    // ---- byte counts ----

    @Override
    public long getListResDataTotalBytes(ResInfo[] resInfoList) {
        long total = 0;
        // Sums the listed sizes, not actual file lengths.
        for (ResInfo res : resInfoList) {
            total += res.size;
        }
        return total;
    }

    @Override
    public long getTotalBytesByLabel(String label) {
        return getListResDataTotalBytes(getResInfoListByLabel(label));
    }

    @Override
    public long getAllResDataTotalBytes() {
        return getListResDataTotalBytes(getResInfoList());
    }

    @Override
    public long getAllResDataDownloadedBytes() {
        return getListResDataDownloadedBytes(getResInfoList());
    }

    @Override
    public long getListResDataDownloadedBytes(ResInfo[] resInfoList) {
        long total = 0;
        for (ResInfo res : resInfoList) {
            // A resource adds its whole listed size only once flagged downloaded; partial files
            // count 0 here, unlike in progressBytes.
            total += res.downloaded ? res.size : 0;
        }
        return total;
    }

    @Override
    public long getDownloadedBytesByLabel(String label) {
        return getListResDataDownloadedBytes(getResInfoListByLabel(label));
    }

    /**
     * One batch; it listens to its multi task in the engine.
     */
    private class Batch implements IDownloadMultiListener, IDownloadListener {
        final int id;
        /**
         * Filled once at creation; only excludeResFromBatch removes entries later.
         */
        final List<ResInfo> res = new ArrayList<>();
        final boolean needStrictContent;
        final Map<Integer, Integer> resPriority = new HashMap<>();
        volatile int priority;
        volatile boolean preDownload;
        /**
         * 0 until run() creates a task; a later run() replaces it unless it is resuming a paused
         * task.
         */
        volatile int multiId;
        volatile TGRPBatchDownloadListener listener;
        volatile TGRPPatchListener patchListener;
        volatile ResCheckListener checkListener;
        /**
         * Files patched during the current task, reset each time run() builds a new one.
         */
        private int patched;

        Batch(int id, ResInfo[] resInfos, boolean needStrictContent) {
            this.id = id;
            Collections.addAll(res, resInfos);
            this.needStrictContent = needStrictContent;
        }

        ResInfo[] resArray() {
            // Returns a copy, so callers iterate a snapshot while excludeResFromBatch may still
            // change res.
            return res.toArray(new ResInfo[0]);
        }

        int rank() {
            // MIN_VALUE replaces the priority while preDownload is set, so pre-download batches
            // among themselves order by FIFO or LIFO.
            return preDownload ? Integer.MIN_VALUE : priority;
        }

        boolean isDownloading() {
            // Asks the engine on every call instead of caching, so a paused or finished task
            // reports false.
            return multiId != 0 && DownloadStatus.isDownloadingStatus(DownloaderImpl.getInstance().getStatus(multiId));
        }

        /**
         * Resumes the paused multi task, or starts one for the resources still missing. With
         * needStrictContent a downloaded file counts only when its digest checks out.
         */
        void run() {
            DownloaderImpl engine = DownloaderImpl.getInstance();
            // A paused task is resumed as it is, keeping its file list; nothing is recomputed.
            if (multiId != 0 && engine.getStatus(multiId) == DownloadStatus.PAUSED) {
                engine.start(multiId);
                return;
            }
            List<ResInfo> missing = new ArrayList<>();
            for (ResInfo r : resArray()) {
                // Without needStrictContent the cached flag is trusted; with it, each flagged file
                // is rehashed, and a failed check puts it back on the missing list.
                if (needStrictContent && r.downloaded) {
                    r.downloaded = isResFileCorrect(r);
                }
                if (!r.downloaded) {
                    missing.add(r);
                }
            }
            Collections.sort(missing, new Comparator<ResInfo>() {
                @Override
                public int compare(ResInfo a, ResInfo b) {
                    // Arguments are swapped for descending order, so a per-resource priority of 2
                    // comes before 0; Collections.sort is stable, so equal priorities keep list
                    // order.
                    return Integer.compare(priorityOf(b), priorityOf(a));
                }
            });
            List<DownloadConfig> files = new ArrayList<>();
            for (ResInfo r : missing) {
                DownloadConfig.Builder builder = new DownloadConfig.Builder(r.url)
                        .setSavePath(savePath).setFileName(r.name + TEMP_SUFFIX)
                        .setExpectFileLength(r.size).setRetryCount(retryTime).setOnlyWifi(onlyWifi);
                // Every configured header is copied onto every file's request.
                JSONObject headers = config.getHeaders();
                for (java.util.Iterator<String> it = headers.keys(); it.hasNext(); ) {
                    String name = it.next();
                    builder.putHeader(name, headers.optString(name));
                }
                files.add(builder.build());
            }
            patched = 0;
            // The batch is both the multi listener and the per-file listener, so it gets
            // whole-task events as well as each file's success or failure.
            multiId = engine.createMulti(new DownloadMultiConfig.Builder(files).setDownloadMultiListener(this)
                    .setDownloadListener(this).setShowNotification(true).build(), maxParallelCount);
            log(Log.INFO, "batch " + id + " starts " + files.size() + " of " + res.size() + " resources");
            engine.start(multiId);
        }

        int priorityOf(ResInfo r) {
            Integer p = resPriority.get(r.index);
            return p == null ? 0 : p;
        }

        void pause() {
            if (multiId != 0) {
                // A batch that never ran has no task to pause.
                DownloaderImpl.getInstance().pause(multiId);
            }
        }

        long progressBytes() {
            long done = 0;
            for (ResInfo r : resArray()) {
                // Example: sizes 100 (downloaded) and 200 with a 50-byte TEMP_SUFFIX file give
                // 150; a missing temp file has length 0.
                done += r.downloaded ? r.size : new File(r.path + TEMP_SUFFIX).length();
            }
            return done;
        }

        int downloadedCount() {
            int n = 0;
            for (ResInfo r : resArray()) {
                n += r.downloaded ? 1 : 0;
            }
            return n;
        }

        private void progress(int status) {
            long total = getListResDataTotalBytes(resArray());
            long done = progressBytes();
            // Every status reaches the service upcall; only progress (5) also goes to the batch
            // and global listeners.
            notifyService(multiId, status, done, total);
            if (status != 5) {
                return;
            }
            int count = downloadedCount();
            TGRPBatchDownloadListener l = listener;
            if (l != null) {
                l.onBatchProgress(id, count, res.size(), done, total);
            }
            TGRPGlobalDownloadListener g = globalListener;
            if (g != null) {
                g.onGlobalProgress(id, count, res.size(), done, total);
            }
        }

        @Override
        public void onStart(DownloadMultiInfo info) {
            TGRPBatchDownloadListener l = listener;
            if (l != null) {
                l.onBatchStart(id);
            }
            TGRPGlobalDownloadListener g = globalListener;
            if (g != null) {
                g.onGlobalStart(id);
            }
            // The start listeners run before the service hears status 1.
            progress(1);
        }

        @Override
        public void onProgress(DownloadMultiInfo info) {
            progress(5);
        }

        @Override
        public void onPause(DownloadMultiInfo info) {
            progress(2);
        }

        @Override
        public void onSuccess(DownloadMultiInfo info) {
            finish();
        }

        @Override
        public void onFailed(DownloadMultiInfo info) {
            log(Log.WARN, "batch " + id + " failed: " + info.getErrCode() + " " + info.getErrMsg());
            // A failed task ends the batch just like success; the split by downloaded flag tells
            // which resources made it.
            finish();
        }

        private void finish() {
            List<ResInfo> ok = new ArrayList<>();
            List<ResInfo> failed = new ArrayList<>();
            for (ResInfo r : resArray()) {
                (r.downloaded ? ok : failed).add(r);
            }
            ResInfo[] okArray = ok.toArray(new ResInfo[0]);
            ResInfo[] failedArray = failed.toArray(new ResInfo[0]);
            log(Log.INFO, "batch " + id + ": " + ok.size() + " downloaded, " + failed.size() + " failed");
            // Status 3 when every resource is downloaded, 4 otherwise.
            notifyService(multiId, failed.isEmpty() ? 3 : 4, progressBytes(), getListResDataTotalBytes(resArray()));
            // Leaves the queue and starts the next head before the result callbacks run, so
            // listeners may see the next batch already started.
            finished(this);
            TGRPPatchListener p = patchListener;
            if (p != null) {
                // The patch result gets the same split as the batch result: downloaded resources
                // count as patched.
                p.onPatchResult(id, okArray, failedArray);
            }
            TGRPBatchDownloadListener l = listener;
            if (l != null) {
                l.onBatchResult(id, okArray, failedArray);
            }
            TGRPGlobalDownloadListener g = globalListener;
            if (g != null) {
                g.onGlobalResult(id, okArray, failedArray);
            }
        }

        @Override
        public void onProgress(DownloadInfo info) {
        }

        /**
         * Patches the downloaded file into place when its digest checks out.
         */
        @Override
        public void onSuccess(DownloadInfo info) {
            String name = info.getFileName();
            // Strips the TEMP_SUFFIX that run() appended to recover the resource name:
            // "img/a.png.tmp" gives "img/a.png".
            ResInfo r = resources.get(name.substring(0, name.length() - TEMP_SUFFIX.length()));
            if (r == null) {
                return;
            }
            File temp = new File(r.path + TEMP_SUFFIX);
            TGRPPatchListener p = patchListener;
            // The patch start is sent while patched is still 0 for the current task.
            if (p != null && patched == 0) {
                p.onPatchStart(id);
            }
            // Size and digest are checked on the temp file, then renameTo moves it to the final
            // path; a false return from the rename is handled like a bad digest.
            if (isCorrect(temp, r) && temp.renameTo(new File(r.path))) {
                r.downloaded = true;
                patched++;
                if (p != null) {
                    // Byte figures cover the whole batch, including resources that were already
                    // downloaded before this task.
                    p.onPatchProgress(id, patched, res.size(), getListResDataDownloadedBytes(resArray()), getListResDataTotalBytes(resArray()));
                }
            } else {
                log(Log.WARN, "resource " + r.name + ": " + ERR_CHECKSUM + " checksum mismatch");
                // The bad file is deleted and its flag stays false, so the batch result lists it
                // as failed.
                temp.delete();
            }
        }

        @Override
        public void onFailed(DownloadInfo info) {
            // Only logged; the resource stays not downloaded and shows up as failed in the batch
            // result.
            log(Log.WARN, "resource " + info.getFileName() + " failed: " + info.getErrCode() + " " + info.getErrMsg());
        }
    }
}
