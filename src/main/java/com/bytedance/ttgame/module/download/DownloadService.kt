/*
 * Runs the download service: it sets up the downloader and its monitor once, keeps one task object
 * per task id in concurrent maps, and sends every url-based call (pause, resume, delete, query,
 * throttle) through obtainDownloadTask. Settings flow two ways: init fills default keys into
 * DownloadSettings' JSON before Downloader.init, and each remote update fills the same defaults
 * into the fetched JSON, hands it to DownloadComponentManager and applies
 * max_downloading_task_count to the shared thread pool. isInit and isRegister live in the
 * companion, so every instance shares them, while the context and task maps belong to each
 * instance. Interface overrides report entry and, on normal return, exit to moduleApiMonitor.
 */
package com.bytedance.ttgame.module.download

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager

import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.main.internal.cache.IRemoteConfigListener
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.module.download.api.DownloadData
import com.bytedance.ttgame.module.download.api.DownloadMultiConfig
import com.bytedance.ttgame.module.download.api.IDownloadListener
import com.bytedance.ttgame.module.download.api.IDownloadMultiTask
import com.bytedance.ttgame.module.download.api.IDownloadService
import com.bytedance.ttgame.module.download.api.IDownloadTask
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager
import com.ss.android.socialbase.downloader.downloader.Downloader
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder
import com.ss.android.socialbase.monitor.b

import gsdk.impl.download.DEFAULT.DownloadHelper
import gsdk.impl.download.DEFAULT.DownloadHttpService
import gsdk.impl.download.DEFAULT.DownloadMultiTask
import gsdk.impl.download.DEFAULT.DownloadSettings
import gsdk.impl.download.DEFAULT.DownloadTask
import gsdk.impl.download.DEFAULT.NetworkChangeReceiver

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONObject

import timber.log.Timber

class DownloadService : IDownloadService {

    companion object {
        const val TAG = "DownloadService"
        /**
         * The same key both registers the remote-update listener and reads the settings JSON back
         * from the cache service, so the two must stay equal.
         */
        const val SETTINGS_ID = "gsdk_download_config"

        /**
         * DownloadMonitorConfig.getMonitorHosts reads these two hosts.
         */
        const val AMERICA_DOMAIN = "mon.isnssdk.com"
        const val SINGAPORE_DOMAIN = "mon.byteoversea.com"

        /**
         * These flags are shared by all instances. A second instance therefore skips init in
         * checkInit, and its mContext stays null until startDownload copies it from a config.
         */
        private var isInit = false
        private var isRegister = false
    }

    private var mContext: Context? = null
    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    /**
     * Holds 5 until settings or a caller change it. init pushes this value to the thread pool, so
     * the pool is sized before any remote settings arrive.
     */
    private val downloadingTaskCountMax = AtomicInteger(5)

    /**
     * Entries are keyed by task id and are never removed anywhere in this class, so a task object
     * outlives delete and is reused by later calls for the same id.
     */
    private var mDownloadTaskMap = ConcurrentHashMap<Int, IDownloadTask>()
    private var mDownloadMultiTaskMap = ConcurrentHashMap<Int, IDownloadMultiTask>()
    /**
     * Registered in init. On each update it takes the cached JSON, or an empty object if none
     * exists. It fills in the defaults, which keeps the remote values, and swaps the downloader's
     * settings. It then applies the thread count, which falls back to 5 when the key is missing,
     * and refreshes DownloadSettings. Any throwable is logged and swallowed, so a bad payload
     * never reaches the cache service.
     */
    private val mSettingsUpdateListener: IRemoteConfigListener = object : IRemoteConfigListener {
        override fun onUpdate() {
            try {
                val settings = ModuleManager.getService(ICacheService::class.java)?.optJsonObject(SETTINGS_ID)
                        ?: JSONObject()

                putDefaultSetting(settings)
                // The lambda captures this one JSON object, so later reads by the downloader see
                // this update's values.
                DownloadComponentManager.setDownloadSetting { settings }

                val count = settings.optInt("max_downloading_task_count", 5)
                setDownlodingTaskCountMax(count)

                DownloadSettings.getInstance().update(settings)
            } catch (throwable: Throwable) {
                Timber.tag(TAG).e("catch throwable, error message is ${throwable.message}")
            }
        }
    }

    /**
     * Unlike checkInit, this runs init every time, so each call registers the listener again and
     * repeats Downloader.init.
     */
    fun initDownloadMonitor(context: Context?, sdkConfig: SdkConfig?) {
        Timber.i("DownloaderInitTest, DownloadService#initDownloadMonitor")
        init(context, sdkConfig)
        isInit = true
    }

    /**
     * Order matters here. The context is stored first so that url-based calls can build configs,
     * and the defaults are filled into downloadSettings before Downloader.init receives it.
     */
    private fun init(context: Context?, sdkConfig: SdkConfig?) {
        Timber.i("DownloaderInitTest, DownloadService#init")
        mContext = context
        b.getInstance().init(DownloadMonitorConfig(context, sdkConfig))

        ModuleManager.getService(ICacheService::class.java)?.addRemoteUpdateListener(SETTINGS_ID, mSettingsUpdateListener)

        val downloadSettings = DownloadSettings.getInstance().settings
        // The defaults are written into this JSON object in place, so the lambda passed to the
        // builder returns an object that already holds them.
        putDefaultSetting(downloadSettings)

        Timber.i("DownloaderInitTest, Downloader#init")
        Downloader.init(DownloaderBuilder(context)
                .downloadMonitorListener(b.getInstance())
                .httpService(DownloadHttpService())
                .downloadSetting { downloadSettings }
        )

        DownloadComponentManager.setNotAutoRebootService(true)

        // This reapplies the stored count, 5 unless it was changed earlier, to the executor now
        // that Downloader is initialized.
        setDownlodingTaskCountMax(downloadingTaskCountMax.get())
    }

    /**
     * putSetting adds each key only when it is absent. For example, the foreground sync interval
     * is 10000 ms, the background one 4000 ms, and the flush buffer 65536 bytes. An existing
     * bugfix object is reused and only gains "default": 1 if that key is missing.
     * {"bugfix":{"x":0}} becomes {"bugfix":{"x":0,"default":1}}, and the later put is skipped
     * because the key is already there.
     */
    private fun putDefaultSetting(downloadSettings: JSONObject) {
        putSetting(downloadSettings, "setting_tag", "GSDK")
        putSetting(downloadSettings, "monitor_download_connect", 1)
        putSetting(downloadSettings, "monitor_download_io", 1)
        putSetting(downloadSettings, "download_failed_check_net", 1)
        putSetting(downloadSettings, "opt_network_check", 1)
        putSetting(downloadSettings, "opt_file_exist_check", 0)
        putSetting(downloadSettings, "sync_strategy", 1)
        putSetting(downloadSettings, "sync_interval_ms_fg", 10 * 1000)
        putSetting(downloadSettings, "sync_interval_ms_bg", 4 * 1000)
        putSetting(downloadSettings, "flush_buffer_size_byte", 64 * 1024)
        putSetting(downloadSettings, "retry_delay_time", 500)
        putSetting(downloadSettings, "connect_timeout", 10 * 1000)
        putSetting(downloadSettings, "io_timeout", 10 * 1000)

        val bugfix = downloadSettings.optJSONObject("bugfix") ?: JSONObject()
        putSetting(bugfix, "default", 1)
        putSetting(downloadSettings, "bugfix", bugfix)
    }

    // Values already present in the settings are kept
    private fun putSetting(settings: JSONObject, key: String, value: Any) {
        if (settings.has(key)) return
        settings.put(key, value)
    }

    /**
     * checkInit runs first. mContext is taken from the config only while it is still null, for
     * example when init was given a null context. The listener is subscribed before start, so it
     * is attached when the task begins. The method always returns 0.
     */
    override fun startDownload(configInfo: DownloadConfig, downloadListener: IDownloadListener?): Int {
        moduleApiMonitor.onApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "startDownload", arrayOf("com.bytedance.ttgame.module.download.api.DownloadConfig", "com.bytedance.ttgame.module.download.api.IDownloadListener"), "int")
        checkInit()
        if (mContext == null) {
            mContext = configInfo.context
        }

        val downloadTask = obtainDownloadTask(configInfo)
        if (downloadListener != null) {
            downloadTask.subscribe(downloadListener)
        }
        downloadTask.start()
        moduleApiMonitor.onApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "startDownload", arrayOf("com.bytedance.ttgame.module.download.api.DownloadConfig", "com.bytedance.ttgame.module.download.api.IDownloadListener"), "int")
        return 0
    }

    /**
     * It builds a config from the url alone. It reaches the task that startDownload created only
     * when DownloadHelper.getTaskId gives the same id for this config. A hit then replaces that
     * task's config with this url-only one. There is no checkInit here, so before any init
     * mContext is null and the call does nothing except return 0.
     */
    override fun pauseDownload(url: String): Int {
        moduleApiMonitor.onApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "pauseDownload", arrayOf("java.lang.String"), "int")
        if (mContext != null) {
            obtainDownloadTask(DownloadConfig.Builder(mContext!!, url).build()).pause()
        }
        moduleApiMonitor.onApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "pauseDownload", arrayOf("java.lang.String"), "int")
        return 0
    }

    /**
     * Unlike pause, this calls checkInit, so a first call can initialize, get mContext from the
     * main internal service, and then start the task.
     */
    override fun resumeDownload(url: String): Int {
        moduleApiMonitor.onApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "resumeDownload", arrayOf("java.lang.String"), "int")
        checkInit()
        if (mContext != null) {
            obtainDownloadTask(DownloadConfig.Builder(mContext!!, url).build()).start()
        }
        moduleApiMonitor.onApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "resumeDownload", arrayOf("java.lang.String"), "int")
        return 0
    }

    /**
     * The cached task stays in the map after delete, so a later call for the same url gets the
     * same object back.
     */
    override fun deleteDownload(url: String): Int {
        moduleApiMonitor.onApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "deleteDownload", arrayOf("java.lang.String"), "int")
        if (mContext != null) {
            obtainDownloadTask(DownloadConfig.Builder(mContext!!, url).build()).delete(true)
        }
        moduleApiMonitor.onApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "deleteDownload", arrayOf("java.lang.String"), "int")
        return 0
    }

    /**
     * It returns null when no context is known. Otherwise it converts the task's info through
     * DownloadHelper, after the same url-only config lookup as pause.
     */
    override fun queryDownloadInfo(url: String): DownloadData? {
        moduleApiMonitor.onApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "queryDownloadInfo", arrayOf("java.lang.String"), "com.bytedance.ttgame.module.download.api.DownloadData")
        if (mContext != null) {
            val downloadInfo = obtainDownloadTask(DownloadConfig.Builder(mContext!!, url).build()).queryDownloadInfo()
            val downloadData = DownloadHelper.toDownloadData(downloadInfo)
            moduleApiMonitor.onApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "queryDownloadInfo", arrayOf("java.lang.String"), "com.bytedance.ttgame.module.download.api.DownloadData")
            return downloadData
        }
        moduleApiMonitor.onApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "queryDownloadInfo", arrayOf("java.lang.String"), "com.bytedance.ttgame.module.download.api.DownloadData")
        return null
    }

    /**
     * The value is clamped to 1..20. For example, 0 gives 1, 50 gives 20 and 8 stays 8. The log
     * shows the unclamped argument. The method returns true even when resizing the pool fails.
     */
    override fun setDownlodingTaskCountMax(max: Int): Boolean {
        moduleApiMonitor.onApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "setDownlodingTaskCountMax", arrayOf("int"), "boolean")
        val dMax = max.coerceAtLeast(1).coerceAtMost(20)
        downloadingTaskCountMax.set(dMax)
        Timber.tag(TAG).i("setDownloadingTaskCountMax $max")
        try {
            // If the executor is not a ThreadPoolExecutor, only the stored count changes.
            val threadExecutor = DownloadComponentManager.getMixDefaultThreadExecutor()
            if (threadExecutor is ThreadPoolExecutor) {
                val count = downloadingTaskCountMax.get()
                // Core and maximum are set to the same count, so the pool runs exactly that many
                // threads. A higher count raises the maximum first and a lower one the core, so
                // maximumPoolSize never falls below corePoolSize. An IllegalArgumentException from
                // either setter is caught below.
                if (count > threadExecutor.maximumPoolSize) threadExecutor.maximumPoolSize = count
                threadExecutor.corePoolSize = count
                threadExecutor.maximumPoolSize = count
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e("catch Exception, error message is ${e.message}")
        }
        moduleApiMonitor.onApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "setDownlodingTaskCountMax", arrayOf("int"), "boolean")
        return true
    }

    /**
     * It reports the pool's core size when the executor is a ThreadPoolExecutor. After a
     * successful set, this equals the stored count. Otherwise it falls back to the stored count.
     */
    override fun getDownlodingTaskCountMax(): Int {
        moduleApiMonitor.onApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "getDownlodingTaskCountMax", arrayOf(), "int")
        val threadExecutor = DownloadComponentManager.getMixDefaultThreadExecutor()
        if (threadExecutor is ThreadPoolExecutor) {
            val corePoolSize = threadExecutor.corePoolSize
            moduleApiMonitor.onApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "getDownlodingTaskCountMax", arrayOf(), "int")
            return corePoolSize
        }
        val count = downloadingTaskCountMax.get()
        moduleApiMonitor.onApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "getDownlodingTaskCountMax", arrayOf(), "int")
        return count
    }

    /**
     * The speed is passed through unchanged to the task found by the url-only config. Nothing
     * happens while mContext is null.
     */
    override fun setThrottleNetSpeed(url: String, netSpeed: Long) {
        moduleApiMonitor.onApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "setThrottleNetSpeed", arrayOf("java.lang.String", "long"), "void")
        if (mContext != null) {
            obtainDownloadTask(DownloadConfig.Builder(mContext!!, url).build()).setThrottleNetSpeed(netSpeed)
        }
        moduleApiMonitor.onApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "setThrottleNetSpeed", arrayOf("java.lang.String", "long"), "void")
    }

    /**
     * Tasks are cached by the id DownloadHelper derives from the config and are never removed
     * here. A cached task has its config replaced by the one passed in. The cast holds because
     * only this method inserts into the map, and it always inserts DownloadTask. Synchronized, so
     * two calls for the same id at once share one task.
     */
    @Synchronized
    override fun obtainDownloadTask(downloadConfig: DownloadConfig): IDownloadTask {
        moduleApiMonitor.onApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "obtainDownloadTask", arrayOf("com.bytedance.ttgame.module.download.api.DownloadConfig"), "com.bytedance.ttgame.module.download.api.IDownloadTask")
        checkInit()
        val taskId = DownloadHelper.getTaskId(downloadConfig)
        val cachedTask = mDownloadTaskMap[taskId]
        if (cachedTask != null) {
            val downloadTask = cachedTask as DownloadTask
            downloadTask.config = downloadConfig
            moduleApiMonitor.onApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "obtainDownloadTask", arrayOf("com.bytedance.ttgame.module.download.api.DownloadConfig"), "com.bytedance.ttgame.module.download.api.IDownloadTask")
            return downloadTask
        } else {
            val task = DownloadTask(downloadConfig, taskId, taskId.toString())
            mDownloadTaskMap[taskId] = task
            moduleApiMonitor.onApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "obtainDownloadTask", arrayOf("com.bytedance.ttgame.module.download.api.DownloadConfig"), "com.bytedance.ttgame.module.download.api.IDownloadTask")
            return task
        }
    }

    /**
     * Same caching scheme as obtainDownloadTask, keyed by an id derived from the config list.
     * checkRegisterInit runs before the lookup, so the first call that asks for autoResume
     * registers the network receiver even when the task is already cached. A hit replaces the
     * cached task's config.
     */
    @Synchronized
    override fun obtainDownloadMultiTask(downloadMultiConfig: DownloadMultiConfig): IDownloadMultiTask {
        moduleApiMonitor.onApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "obtainDownloadMultiTask", arrayOf("com.bytedance.ttgame.module.download.api.DownloadMultiConfig"), "com.bytedance.ttgame.module.download.api.IDownloadMultiTask")
        checkInit()
        checkRegisterInit(downloadMultiConfig.autoResume)
        val taskId = DownloadHelper.getMultiTaskId(downloadMultiConfig.configList)
        val cachedTask = mDownloadMultiTaskMap[taskId]
        if (cachedTask != null) {
            (cachedTask as DownloadMultiTask).setConfig(downloadMultiConfig)
            moduleApiMonitor.onApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "obtainDownloadMultiTask", arrayOf("com.bytedance.ttgame.module.download.api.DownloadMultiConfig"), "com.bytedance.ttgame.module.download.api.IDownloadMultiTask")
            return cachedTask
        }
        val multiTask = DownloadMultiTask(downloadMultiConfig)
        mDownloadMultiTaskMap[taskId] = multiTask
        moduleApiMonitor.onApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "obtainDownloadMultiTask", arrayOf("com.bytedance.ttgame.module.download.api.DownloadMultiConfig"), "com.bytedance.ttgame.module.download.api.IDownloadMultiTask")
        return multiTask
    }

    /**
     * Lookup only: it returns null for an unknown id and never creates a task.
     */
    fun getDownloadMultiTask(taskId: Int): IDownloadMultiTask? {
        return mDownloadMultiTaskMap[taskId]
    }

    /**
     * Context and config come from the main internal service. If that service is missing, init
     * runs with nulls and isInit still becomes true, so later calls do not retry.
     */
    private fun checkInit() {
        if (!isInit) {
            val service = ModuleManager.getService(IMainInternalService::class.java)
            init(service?.appContext, service?.sdkConfig)
            isInit = true
        }
    }

    /**
     * The receiver is registered at most once across all instances, and only when autoResume is
     * true. The flag is set before registering, so if mContext is null at that moment no receiver
     * is registered and no later call tries again.
     */
    private fun checkRegisterInit(autoResume: Boolean) {
        if (!isRegister && autoResume) {
            isRegister = true
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            mContext?.registerReceiver(NetworkChangeReceiver(), filter)
        }
    }

    /**
     * Iterating a ConcurrentHashMap does not throw if tasks are added meanwhile. Only tasks whose
     * current config has autoResume set are resumed, and forceResume is passed through unchanged.
     */
    fun resumeDownloadMultiTask(forceResume: Boolean) {
        for (task in mDownloadMultiTaskMap.entries) {
            val downloadMultiTask = task.value
            if (downloadMultiTask is DownloadMultiTask) {
                if (downloadMultiTask.config.autoResume) {
                    downloadMultiTask.resume(forceResume)
                }
            }
        }
    }
}
