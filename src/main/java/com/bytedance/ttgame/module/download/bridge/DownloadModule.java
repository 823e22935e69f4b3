/*
 * Exposes the download service to a bridge caller: each annotated method is reachable by its
 * callName and works on tasks that the download service creates. Tasks are kept in two concurrent
 * maps keyed by the id each task reports, one for single tasks and one for multi tasks. Callers
 * must obtain a task first, then use its id for subscribe, start, pause, query, settings and
 * delete. Most id-based calls look in the single map first and fall back to the multi map.
 * Listeners turn status objects into JSON through addCommonParams or addMultiParams and send them
 * as events on the module's tunnel.
 */
package com.bytedance.ttgame.module.download.bridge;

import android.text.TextUtils;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.framework.gbridge.GBridgeManager;
import com.bytedance.ttgame.framework.gbridge.IApplicationProvider;
import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeMethod;
import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeParam;
import com.bytedance.ttgame.framework.gbridge.module.BaseModule;
import com.bytedance.ttgame.framework.gbridge.spi.ServiceManager;
import com.bytedance.ttgame.module.download.api.DownloadConfig;
import com.bytedance.ttgame.module.download.api.DownloadMultiConfig;
import com.bytedance.ttgame.module.download.api.DownloadMultiStatusInfo;
import com.bytedance.ttgame.module.download.api.DownloadStatusInfo;
import com.bytedance.ttgame.module.download.api.IDownloadListener;
import com.bytedance.ttgame.module.download.api.IDownloadMultiListener;
import com.bytedance.ttgame.module.download.api.IDownloadMultiTask;
import com.bytedance.ttgame.module.download.api.IDownloadService;
import com.bytedance.ttgame.module.download.api.IDownloadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge methods marked sync = true hand their return value straight back to the caller. The
 * others return nothing, and their results arrive only as events from the listeners below.
 */
public class DownloadModule implements BaseModule {
    private static final String TAG = "DownloadModule";
    private static final String DOWNLOADER_EVENT = "downloader_event";
    private static final String DOWNLOADER_MULTI_EVENT = "downloader_multiEvent";
    /**
     * The tunnel name serves three purposes: registering the event names, sending every event, and
     * answering getBridgeTunnel.
     */
    private String mTunnel;
    /**
     * Single tasks keyed by their own getId value. Entries are added only by obtainDownloadTask
     * and removed only by deleteDownload. As a ConcurrentHashMap it rejects null keys, so a lookup
     * with a null taskId throws NullPointerException instead of returning null.
     */
    private Map<String, IDownloadTask> mDownloadTaskMap = new ConcurrentHashMap<>();
    /**
     * Multi tasks, kept under the same rules as the single map. obtainDownloadMultiTask fills it,
     * and deleteDownload is the only place that removes entries.
     */
    private Map<String, IDownloadMultiTask> mDownloadMultiTaskMap = new ConcurrentHashMap<>();
    /**
     * Used only in parseDownloadConfig, which reads the current activity when each DownloadConfig
     * is built.
     */
    private IApplicationProvider mGameApplication;

    public DownloadModule(String tunnel, IApplicationProvider application) {
        mTunnel = tunnel;
        mGameApplication = application;

    }


    /**
     * 获取下载任务
     *
     * @param config
     * @return
     */
    @GBridgeMethod(callName = "downloader_obtainDownloadTask", sync = true)
    public String obtainDownloadTask(@GBridgeParam("configInfo") JSONObject config) {
        // The service is fetched on every call, and the new task's id becomes the handle for all
        // later bridge calls.
        IDownloadTask downloadTask = ServiceManager.get().getService(IDownloadService.class).obtainDownloadTask(parseDownloadConfig(config));
        String taskId = downloadTask.getId();
        // If the service returns an id that is already stored, the new task replaces the old entry
        // in the map.
        mDownloadTaskMap.put(taskId, downloadTask);
        return taskId;
    }

    /**
     * 获取多次下载任务
     *
     * @param config
     * @return
     */
    @GBridgeMethod(callName = "downloader_obtainDownloadMultiTask", sync = true)
    public String obtainDownloadMultiTask(@GBridgeParam("multiConfig") JSONObject config) {
        // Collects only the entries that parse. For example, [{"configInfo":{...}}, {}] yields one
        // config, because the second entry has no "configInfo" object.
        List<DownloadConfig> configList = new ArrayList<>();
        try {
            // optJSONArray yields null when "configInfos" is missing. The resulting
            // NullPointerException on array.length(), or getJSONObject throwing on a non-object
            // element, is caught below, and no multi task is built: the call answers "", as a
            // failed bridge call does.
            JSONArray array = config.optJSONArray("configInfos");
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                if (entry != null) {
                    // Each element wraps its settings in a nested "configInfo" object. If that
                    // object is missing, optJSONObject gives null, parseDownloadConfig returns
                    // null and the element is dropped.
                    DownloadConfig downloadConfig = parseDownloadConfig(entry.optJSONObject("configInfo"));
                    if (downloadConfig != null) {
                        configList.add(downloadConfig);
                    }
                }

            }
        } catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
        // The top-level flags are read from the outer object, not from the per-file entries. A
        // missing key gives false or "", which are the opt defaults.
        boolean showNotification = config.optBoolean("showNotification");
        boolean autoResume = config.optBoolean("autoResume");
        String notificationName = config.optString("notificationName");
        DownloadMultiConfig multiConfig = new DownloadMultiConfig.Builder(configList)
                .showNotification(showNotification)
                .notificationName(notificationName)
                .autoResume(autoResume)
                .build();

        // The multi task is built from the filtered list, so its file count can be smaller than
        // the length of "configInfos".
        IDownloadMultiTask multiTask = ServiceManager.get().getService(IDownloadService.class).obtainDownloadMultiTask(multiConfig);
        String taskId = multiTask.getId();
        mDownloadMultiTaskMap.put(taskId, multiTask);
        return taskId;
    }

    /**
     * 解析下载库 config
     *
     * @param config
     * @return
     */
    private DownloadConfig parseDownloadConfig(JSONObject config) {
        // A null input gives a null result. The multi path skips null results, while the single
        // path passes the result to the service as it is.
        if (config == null) return null;
        // optString returns "" for a missing key, so absent string fields reach the builder as
        // empty strings, not null.
        String url = config.optString("URL");
        String fileName = config.optString("fileName");
        String filePath = config.optString("filePath");
        List<String> urlList = null;
        try {
            // "urlLists" is read as a string and then parsed as JSON array text, for example
            // "[\"u1\",\"u2\"]".
            String urlStr = config.optString("urlLists");
            if (!TextUtils.isEmpty(urlStr)) {
                JSONArray urlArray = new JSONArray(urlStr);
                // An empty array leaves urlList null instead of an empty list. Blank elements are
                // skipped, so ["u1",""] becomes [u1].
                if (urlArray.length() != 0) {
                    urlList = new ArrayList<>(urlArray.length());
                    for (int j = 0; j < urlArray.length(); j++) {
                        String backupUrl = urlArray.optString(j);
                        if (!TextUtils.isEmpty(backupUrl)) {
                            urlList.add(backupUrl);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Malformed array text throws in the JSONArray constructor before any list is created.
            // urlList then stays null, and the other fields are still read.
            t.printStackTrace();
        }
        String md5Value = config.optString("md5Value");
        long fileLength = config.optLong("expectFileLength");
        boolean preCheckFileLength = config.optBoolean("preCheckFileLength");
        boolean onlyWifi = config.optBoolean("onlyWifi");
        long throttleNetSpeed = config.optLong("throttleNetSpeed");
        String taskKey = config.optString("taskKey");
        // retryCount and endOffset default to -1 when absent. Every other numeric field defaults
        // to 0 and every flag to false.
        int retryCount = config.optInt("retryCount", -1);
        boolean autoResume = config.optBoolean("autoResume");
        long startOffset = config.optLong("startOffset");
        long endOffset = config.optLong("endOffset", -1);
        // The activity is read at parse time, so each config is built with whichever activity is
        // current at that moment.
        return new DownloadConfig.Builder(mGameApplication.getCurrentActivity(), url)
                .setFileName(fileName)
                .setFilePath(filePath)
                .setUrlList(urlList)
                .setMD5(md5Value)
                .setExpectFileLength(fileLength)
                .setPreCheckFileLength(preCheckFileLength)
                .setOnlyWifi(onlyWifi)
                .setThrottleNetSpeed(throttleNetSpeed)
                .setTaskKey(taskKey)
                .setRetryCount(retryCount)
                .setAutoResume(autoResume)
                .setStartOffset(startOffset)
                .setEndOffset(endOffset)
                .build();
    }

    /**
     * 添加监听
     *
     * @param taskId
     */
    @GBridgeMethod(callName = "downloader_subscribe")
    public void subscribe(@GBridgeParam("taskId") String taskId) {
        // A multi task id also works here: it gets a single-style DownloadListenerImpl through
        // subscribe and reports on downloader_event. An unknown id does nothing and registers no
        // event.
        IDownloadTask downloadTask = mDownloadTaskMap.get(taskId);
        if (downloadTask != null) {
            // The event name is registered on the tunnel before the listener is attached, so the
            // first callback goes to an event that is already registered. It is registered again
            // on every subscribe call.
            GBridgeManager.registerEvent(mTunnel, DOWNLOADER_EVENT);
            // Each call creates a new listener that holds this taskId, so every event it sends
            // names its task.
            downloadTask.subscribe(new DownloadListenerImpl(taskId));
        } else {
            IDownloadMultiTask multiTask = mDownloadMultiTaskMap.get(taskId);
            if (multiTask != null) {
                GBridgeManager.registerEvent(mTunnel, DOWNLOADER_EVENT);
                multiTask.subscribe(new DownloadListenerImpl(taskId));
            }
        }

    }

    /**
     * 添加 multi 监听
     *
     * @param taskId
     */
    @GBridgeMethod(callName = "downloader_multiSubscribe")
    public void multiSubscribe(@GBridgeParam("taskId") String taskId) {
        // This method looks only in the multi map, so a single task id is ignored here.
        IDownloadMultiTask multiTask = mDownloadMultiTaskMap.get(taskId);
        if (multiTask != null) {
            GBridgeManager.registerEvent(mTunnel, DOWNLOADER_MULTI_EVENT);
            multiTask.subscribeMulti(new DownloadMultiListenerImpl(taskId));
        }

    }

    /**
     * 取消监听
     *
     * @param taskId
     */
    @GBridgeMethod(callName = "downloader_unSubscribe")
    public void unSubscribe(@GBridgeParam("taskId") String taskId) {
        // Uses the same lookup order as subscribe. The event registration made by subscribe stays
        // in place.
        IDownloadTask downloadTask = mDownloadTaskMap.get(taskId);
        if (downloadTask != null) {
            downloadTask.unSubscribe();
        } else {
            IDownloadMultiTask downloadMultiTask = mDownloadMultiTaskMap.get(taskId);
            if (downloadMultiTask != null) {
                downloadMultiTask.unSubscribe();
            }
        }
    }

    /**
     * 取消监听,针对multi
     *
     * @param taskId
     */
    @GBridgeMethod(callName = "downloader_multiUnSubscribe")
    public void multiUnSubscribe(@GBridgeParam("taskId") String taskId) {
        // This is the counterpart of multiSubscribe and detaches only the multi listener.
        IDownloadMultiTask downloadMultiTask = mDownloadMultiTaskMap.get(taskId);
        if (downloadMultiTask != null) {
            downloadMultiTask.unSubscribeMulti();
        }
    }

    /**
     * 开始下载
     *
     * @param taskId
     */
    @GBridgeMethod(callName = "downloader_start")
    public void startDownload(@GBridgeParam("taskId") String taskId) {
        // If the same id were present in both maps, the single task would win, because the multi
        // map is checked only when the single lookup misses.
        IDownloadTask downloadTask = mDownloadTaskMap.get(taskId);
        if (downloadTask != null) {
            downloadTask.start();
        } else {
            IDownloadMultiTask downloadMultiTask = mDownloadMultiTaskMap.get(taskId);
            if (downloadMultiTask != null) {
                downloadMultiTask.start();
            }
        }
    }


    /**
     * 暂停下载
     *
     * @param taskId
     */
    @GBridgeMethod(callName = "downloader_pause")
    public void pauseDownload(@GBridgeParam("taskId") String taskId) {
        // An unknown id is silently ignored here, as it is in every id-based bridge method.
        IDownloadTask downloadTask = mDownloadTaskMap.get(taskId);
        if (downloadTask != null) {
            downloadTask.pause();
        } else {
            IDownloadMultiTask downloadMultiTask = mDownloadMultiTaskMap.get(taskId);
            if (downloadMultiTask != null) {
                downloadMultiTask.pause();
            }
        }
    }


    /**
     * 删除下载任务
     *
     * @param taskId
     * @param deleteFile 是否删除已下载的文件
     */
    @GBridgeMethod(callName = "downloader_delete")
    public void deleteDownload(@GBridgeParam("taskId") String taskId, @GBridgeParam("deleteFile") boolean deleteFile) {
        // The task is deleted before its map entry is removed. After this call the id does nothing
        // in other methods, and the queries return "{}".
        IDownloadTask downloadTask = mDownloadTaskMap.get(taskId);
        if (downloadTask != null) {
            downloadTask.delete(deleteFile);
            mDownloadTaskMap.remove(taskId);
        } else {
            IDownloadMultiTask downloadMultiTask = mDownloadMultiTaskMap.get(taskId);
            if (downloadMultiTask != null) {
                downloadMultiTask.delete(deleteFile);
                mDownloadMultiTaskMap.remove(taskId);
            }
        }
    }

    /**
     * 查询下载任务信息
     *
     * @param taskId
     * @return
     */
    @GBridgeMethod(callName = "downloader_queryDownloadInfo", sync = true)
    public String queryDownloadInfo(@GBridgeParam("taskId") String taskId) {
        // For an unknown id, statusInfo stays null, addCommonParams adds nothing and the caller
        // receives "{}". If building the JSON throws partway, the fields added so far are still
        // returned.
        JSONObject object = new JSONObject();
        try {
            DownloadStatusInfo statusInfo = null;
            IDownloadTask downloadTask = mDownloadTaskMap.get(taskId);
            if (downloadTask != null) {
                statusInfo = downloadTask.queryDownloadInfo();
            }
            // "onQuery" lets the caller tell a query result from a listener event, since both
            // share the same field layout.
            addCommonParams(object, statusInfo, taskId, "onQuery");

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 获取多个下载任务信息
     *
     * @param taskId
     * @return
     */
    @GBridgeMethod(callName = "downloader_queryDownloadMultiInfo", sync = true)
    public String queryDownloadMultiInfo(@GBridgeParam("taskId") String taskId) {
        JSONObject object = new JSONObject();
        try {
            DownloadMultiStatusInfo statusInfo = null;
            // Only the multi map is searched, so a single task id gives "{}".
            IDownloadMultiTask downloadMultiTask = mDownloadMultiTaskMap.get(taskId);
            if (downloadMultiTask != null) {
                statusInfo = downloadMultiTask.queryDownloadInfo();
            }
            // The result has the same layout as multi events, with "onMultiQuery" as its
            // eventName.
            addMultiParams(object, statusInfo, taskId, "onMultiQuery");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 设置同时可下载任务数量的最大值
     *
     * @param maxTaskCount
     */
    @GBridgeMethod(callName = "downloader_setDownloadingTaskCountMax")
    public void setDownloadTaskCountMax(@GBridgeParam("maxTaskCount") int maxTaskCount) {
        // The value goes to the service unchanged, with no range check in this method.
        ServiceManager.get().getService(IDownloadService.class).setDownlodingTaskCountMax(maxTaskCount);
    }

    /**
     * 获取同时可下载任务数量的最大值
     *
     * @return
     */
    @GBridgeMethod(callName = "downloader_getDownloadingTaskCountMax", sync = true)
    public int getDownloadTaskCountMax() {
        // This is a sync call, so the int is returned directly to the bridge caller.
        return ServiceManager.get().getService(IDownloadService.class).getDownlodingTaskCountMax();
    }

    @GBridgeMethod(callName = "downloader_setThrottleNetSpeed")
    public void setThrottleNetSpeed(@GBridgeParam("taskId") String taskId, @GBridgeParam("throttleNetSpeed") long netSpeed) {
        // The speed value goes to the task unchanged. Its unit is whatever the task's
        // setThrottleNetSpeed expects.
        IDownloadTask downloadTask = mDownloadTaskMap.get(taskId);
        if (downloadTask != null) {
            downloadTask.setThrottleNetSpeed(netSpeed);
        } else {
            IDownloadMultiTask downloadMultiTask = mDownloadMultiTaskMap.get(taskId);
            if (downloadMultiTask != null) {
                downloadMultiTask.setThrottleNetSpeed(netSpeed);
            }
        }
    }

    @GBridgeMethod(callName = "downloader_setOnlyWifi")
    public void setOnlyWifi(@GBridgeParam("taskId") String taskId, @GBridgeParam("onlyWifi") boolean onlyWifi) {
        // Uses the same lookup order as the other id-based setters.
        IDownloadTask downloadTask = mDownloadTaskMap.get(taskId);
        if (downloadTask != null) {
            downloadTask.setOnlyWifi(onlyWifi);
        } else {
            IDownloadMultiTask downloadMultiTask = mDownloadMultiTaskMap.get(taskId);
            if (downloadMultiTask != null) {
                downloadMultiTask.setOnlyWifi(onlyWifi);
            }
        }
    }


    /**
     * A non-static inner class, so it uses the outer module's tunnel and addCommonParams. Every
     * callback follows the same steps: build JSON, send it on downloader_event, and swallow any
     * error.
     */
    class DownloadListenerImpl implements IDownloadListener {
        /**
         * This is the id given to subscribe, not the id from the status info.
         */
        String taskId;

        DownloadListenerImpl(String taskId) {
            this.taskId = taskId;
        }

        @Override
        public void onSuccess(DownloadStatusInfo info) {
            try {
                JSONObject object = new JSONObject();
                // With a null info, addCommonParams returns early, and the next getTotalSize call
                // throws. The throw is caught, so no success event is sent.
                addCommonParams(object, info, taskId, "onSuccess");
                // These two puts overwrite the values from addCommonParams, so a success event
                // always reports progress 1.0 and downloadedSize equal to totalSize.
                object.put("progress", 1.0);
                object.put("downloadedSize", info.getTotalSize());
                GBridgeManager.sendEvent(mTunnel, DOWNLOADER_EVENT, object);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onStart(DownloadStatusInfo info) {
            try {
                JSONObject object = new JSONObject();
                // With a null info this sends an event whose object is empty, "{}", because
                // addCommonParams adds nothing.
                addCommonParams(object, info, taskId, "onStart");
                GBridgeManager.sendEvent(mTunnel, DOWNLOADER_EVENT, object);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onProgress(DownloadStatusInfo info) {
            try {
                JSONObject object = new JSONObject();
                // Progress events go out as often as the task calls back. This method does no
                // throttling.
                addCommonParams(object, info, taskId, "onProgress");
                GBridgeManager.sendEvent(mTunnel, DOWNLOADER_EVENT, object);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onPause(DownloadStatusInfo info) {
            try {
                JSONObject object = new JSONObject();
                addCommonParams(object, info, taskId, "onPause");
                GBridgeManager.sendEvent(mTunnel, DOWNLOADER_EVENT, object);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onFailed(DownloadStatusInfo info) {
            try {
                JSONObject object = new JSONObject();
                // Failure details appear under "error" only when the status carries a GSDKError.
                addCommonParams(object, info, taskId, "onFailed");
                GBridgeManager.sendEvent(mTunnel, DOWNLOADER_EVENT, object);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onDelete(DownloadStatusInfo info) {
            try {
                JSONObject object = new JSONObject();
                // A delete event goes out through the listener. The map entry is removed
                // separately by deleteDownload.
                addCommonParams(object, info, taskId, "onDelete");
                GBridgeManager.sendEvent(mTunnel, DOWNLOADER_EVENT, object);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Attached only by multiSubscribe, and sends on downloader_multi_event. Like the single
     * listener, it swallows errors, so a failed build or send produces no event.
     */
    class DownloadMultiListenerImpl implements IDownloadMultiListener {
        /**
         * This is the id of the multi task given to multiSubscribe.
         */
        String taskId;

        DownloadMultiListenerImpl(String taskId) {
            this.taskId = taskId;
        }

        @Override
        public void onMultiStart(DownloadMultiStatusInfo info) {
            try {
                JSONObject object = new JSONObject();
                // With a null info an empty "{}" event is still sent, because addMultiParams
                // returns early.
                addMultiParams(object, info, taskId, "onMultiStart");
                GBridgeManager.sendEvent(mTunnel, DOWNLOADER_MULTI_EVENT, object);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onMultiPause(DownloadMultiStatusInfo info) {

            try {
                JSONObject object = new JSONObject();
                addMultiParams(object, info, taskId, "onMultiPause");
                GBridgeManager.sendEvent(mTunnel, DOWNLOADER_MULTI_EVENT, object);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onMultiDelete(DownloadMultiStatusInfo info) {
            try {
                JSONObject object = new JSONObject();
                addMultiParams(object, info, taskId, "onMultiDelete");
                GBridgeManager.sendEvent(mTunnel, DOWNLOADER_MULTI_EVENT, object);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onMultiProgress(DownloadMultiStatusInfo info) {

            try {
                JSONObject object = new JSONObject();
                addMultiParams(object, info, taskId, "onMultiProgress");
                GBridgeManager.sendEvent(mTunnel, DOWNLOADER_MULTI_EVENT, object);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onMultiSuccess(DownloadMultiStatusInfo info) {

            try {
                JSONObject object = new JSONObject();
                addMultiParams(object, info, taskId, "onMultiSuccess");
                GBridgeManager.sendEvent(mTunnel, DOWNLOADER_MULTI_EVENT, object);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onMultiFailed(DownloadMultiStatusInfo info) {

            try {
                JSONObject object = new JSONObject();
                addMultiParams(object, info, taskId, "onMultiFailed");
                GBridgeManager.sendEvent(mTunnel, DOWNLOADER_MULTI_EVENT, object);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Fills the shared status layout that single events and queries use. A null object or null
     * status leaves the object untouched. A JSONException from put goes to the caller, and every
     * caller catches it.
     */
    private void addCommonParams(JSONObject object, DownloadStatusInfo statusInfo, String taskId, String eventName) throws JSONException {
        if (object == null) return;
        if (statusInfo == null) {
            return;
        }
        object.put("url", statusInfo.getUrl());
        object.put("currentUrl", statusInfo.getCurrentUrl());
        object.put("statusCode", statusInfo.getStatus());
        object.put("downloadedFilePath", statusInfo.getFilePath());
        object.put("inputFileName", statusInfo.getFileName());
        object.put("downloadedSize", statusInfo.getDownloadedSize());
        object.put("totalSize", statusInfo.getTotalSize());
        object.put("progress", statusInfo.getProgress());
        // The taskId comes from the argument, so a listener reports the id it was created with.
        object.put("taskId", taskId);
        object.put("eventName", eventName);
        object.put("downloadSpeed", statusInfo.getDownloadSpeed());

        GSDKError gsdkError = statusInfo.getGsdkError();
        // An "error" key is added only when a GSDKError is present. The caller must treat a
        // missing key as meaning no error.
        if (gsdkError != null) {
            JSONObject error = new JSONObject();
            error.put("code", gsdkError.getCode());
            error.put("message", gsdkError.getMessage());
            error.put("extraErrorCode", gsdkError.getExtraErrorCode());
            error.put("extraErrorMessage", gsdkError.getExtraErrorMessage());
            error.put("additionalInfo", gsdkError.getAdditionalInfo());
            object.put("error", error);
        }

    }

    /**
     * Fills the multi layout: aggregate sizes and counts, notification settings, and one nested
     * failed entry.
     */
    private void addMultiParams(JSONObject object, DownloadMultiStatusInfo statusInfo, String taskId, String eventName) throws JSONException {
        if (object == null) return;
        if (statusInfo == null) {
            return;
        }
        object.put("showNotification", statusInfo.getShowNotification());
        object.put("notificationName", statusInfo.getNotificationName());
        object.put("statusCode", statusInfo.getStatus());
        object.put("progress", statusInfo.getProgress());
        object.put("downloadedSize", statusInfo.getDownloadedSize());
        object.put("totalSize", statusInfo.getTotalSize());
        object.put("downloadSpeed", statusInfo.getDownloadSpeed());
        object.put("downloadedFilesCount", statusInfo.getDownloadedFilesCount());
        object.put("totalFilesCount", statusInfo.getTotalFilesCount());
        object.put("eventName", eventName);
        object.put("taskId", taskId);
        // Only one failed status is reported, the one returned by getFailedStatusInfo.
        DownloadStatusInfo failedStatusInfo = statusInfo.getFailedStatusInfo();
        // The failedStatusInfo key is always written. It holds "{}" when nothing failed, for
        // example {"failedStatusInfo":{}}.
        JSONObject failedObject = new JSONObject();
        if (failedStatusInfo != null) {
            // The nested entry uses the failed task's own id and the fixed eventName "onFailed",
            // not the multi task id.
            addCommonParams(failedObject, failedStatusInfo, failedStatusInfo.getTaskId(), "onFailed");
        }
        object.put("failedStatusInfo", failedObject);
    }


    /**
     * Returns the tunnel name given to the constructor. Events are registered and sent on this
     * same tunnel.
     */
    @Override
    public String getBridgeTunnel() {
        return mTunnel;

    }

}
