/*
 * Wraps one downloader record, named by downloadId. start resumes, restarts or leaves alone an
 * existing record, and otherwise builds a new download from the config; pause, delete, speed and
 * wifi calls go to the downloader under the same id. taskListener turns downloader callbacks into
 * updates of the single statusInfo and forwards them to the subscribed listener, while
 * queryDownloadInfo fills the same object from the stored record. setThrottleNetSpeed and
 * setOnlyWifi also change config in place for the next start.
 */
package gsdk.impl.download.DEFAULT

import android.net.Uri
import android.text.TextUtils
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.module.download.api.DownloadStatusInfo
import com.bytedance.ttgame.module.download.api.IDownloadListener
import com.bytedance.ttgame.module.download.api.IDownloadTask
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener
import com.ss.android.socialbase.downloader.downloader.Downloader
import com.ss.android.socialbase.downloader.exception.BaseException
import com.ss.android.socialbase.downloader.model.DownloadInfo
import com.ss.android.socialbase.downloader.setting.DownloadSetting
import org.json.JSONObject
import timber.log.Timber

/**
 * Desc: 单个下载任务的实现类，负责任务的开始、暂停、删除，下载状态的监听以及下载信息的查询。
 */
class DownloadTask(var config: DownloadConfig, private val downloadId: Int, private val taskId: String) : IDownloadTask {
    /**
     * Baseline for calculateSpeed. A time of 0 means no sample has been taken yet.
     */
    private var lastSpeedTime: Long = 0
    /**
     * Bytes at the time of lastSpeedTime; only compared with the next sample.
     */
    private var lastBytes: Long = 0

    /**
     * At most one listener; subscribe replaces it, and events that arrive while it is null are
     * dropped.
     */
    private var listener: IDownloadListener? = null
    /**
     * One instance is reused and mutated for every callback, so listeners always receive the same
     * object. Fields from an earlier update stay until overwritten.
     */
    private val statusInfo: DownloadStatusInfo = DownloadStatusInfo()

    override fun getId(): String = taskId
    //开始下载
    override fun start() {
        Timber.w("DownloadTask, start(), $this")
        // Falls back to the same folder DownloadHelper.getTaskId uses, so the saved file matches
        // downloadId.
        var filePath = config.filePath
        if (TextUtils.isEmpty(filePath)) {
            filePath = DownloadHelper.getDownloadDir(config.context)
        }
        // filePath 为空则直接回调下载失败，文件存储路径没有指定
        if (TextUtils.isEmpty(filePath)) {
            // The failure reaches the current listener synchronously, before any downloader call,
            // and no result log is sent.
            notifyNoFilePath(config, listener)
            Timber.e("DownloadTask, start(), filePath is empty, return, $this")
            return //filePath must not be null.
        }

        // task already exist --> resume|restart
        val downloadInfo = Downloader.getInstance(config.context).getDownloadInfo(downloadId)
        // A record whose download succeeded but whose file is gone counts as absent, so a fresh
        // download is built below.
        if (downloadInfo != null
            && !Downloader.getInstance(config.context).isDownloadSuccessAndFileNotExist(downloadInfo)
        ) {// exist
            //是否可以恢复下载
            if (Downloader.getInstance(config.context).canResume(downloadInfo.id)) {
                // Statuses -4 and -1 restart and -2 resumes. Any other status, or a task that
                // cannot resume, falls through to the downloading check.
                when (downloadInfo.status) {
                    -4, -1 -> {
                        // restart download
                        Downloader.getInstance(config.context).restart(downloadInfo.id)
                        Timber.e("DownloadTask, start(), restart task: ${downloadInfo.id}, realStatus = ${downloadInfo.realStatus}, return, $this")
                        return
                    }
                    -2 -> {
                        // resume download
                        Downloader.getInstance(config.context).resume(downloadInfo.id)
                        Timber.e("DownloadTask, start(), resume task: ${downloadInfo.id}, realStatus = ${downloadInfo.realStatus}, return, $this")
                        return
                    }
                }
            }
            //已经开始下载，直接返回
            if (downloadInfo.isDownloadingStatus && Downloader.getInstance(config.context).isDownloading(downloadInfo.id)) {
                Timber.e("DownloadTask, start(), is downloading, realStatus = ${downloadInfo.realStatus}, return, $this")
                return //task is downloading, return;
            }
        }

        // task not exist --> doDownload
        val builder = Downloader.with(config.context)
        // Any record that was not restarted, resumed or already downloading also reaches here, and
        // a new download is built for the same url and folder.
        builder.url(config.url)
        builder.taskKey(config.taskKey)
        // Backup urls are set only for a non-empty list.
        if (config.urlList != null && config.urlList?.size != 0) {
            builder.backUpUrls(config.urlList)
        }
        if (!config.fileName.isNullOrEmpty()) {
            builder.name(config.fileName)
        } else {//解析一个文件名称
            try {
                // A url with no path segment, or one that fails to parse, gets a timestamp-based
                // name instead.
                val name = Uri.parse(config.url).lastPathSegment
                // For example, a url whose path is /pkg/data.zip names the file data.zip.
                if (name != null) builder.name(name) else builder.name("filename" + System.currentTimeMillis())
            } catch (t: Throwable) {
                builder.name("filename" + System.currentTimeMillis())
                Timber.e("DownloadTask, start(), parseNameFailed, errorMsg is ${t.message}")
            }
        }
        builder.savePath(filePath)
        // An empty md5 leaves the check out entirely.
        if (!config.md5Value.isNullOrEmpty()) {
            builder.md5(config.md5Value)
        }
        builder.minProgressTimeMsInterval(1000)
        // A negative config value means the global setting is used, with a default of 3. The
        // result is capped at 10, so 15 becomes 10.
        val retryCount = if (config.retryCount < 0) {
            DownloadSetting.getGlobalSettings().optInt("retry_count", 3)
        } else {
            config.retryCount
        }
        builder.retryCount(Math.min(10, retryCount))//最大10次
        // taskListener is the same object that subscribe re-attaches, so a later subscribe keeps
        // receiving this download's events.
        builder.mainThreadListener(taskListener)
        //监控
        builder.monitorScene("GSDK")
        builder.needSDKMonitor(true)
        //校验文件长度
        builder.expectFileLength(config.expectFileLength)
        //仅限wifi下使用
        builder.onlyWifi(config.onlyWifi)
        //任务重新设置网络流量
        builder.throttleNetSpeed(config.throttleNetSpeed)
        val settings = buildDownloadSetting(config)
        // The same JSON object is registered for this downloadId and also attached to the builder.
        DownloadSetting.addTaskDownloadSetting(downloadId, settings)
        builder.downloadSetting(settings)
        //断点续传
        builder.startOffset(config.startOffset)
        builder.endOffset(config.endOffset)

        // The value of download() is only logged; this task keeps using the constructor's
        // downloadId.
        Timber.w("DownloadTask, start(), doDownload, task id: ${builder.download()}, $this")
    }

    //暂停下载
    override fun pause() {
        Timber.w("DownloadTask, pause(), $this")
        // The listener learns of the pause through taskListener's onPause, not from this call.
        Downloader.getInstance(config.context).pause(downloadId)
    }

    //取消下载
    override fun delete(deleteFile: Boolean) {
        Timber.w("DownloadTask, delete($deleteFile), $this")
        Downloader.getInstance(config.context).cancel(downloadId, deleteFile)
    }

    //查询下载信息
    override fun queryDownloadInfo(): DownloadStatusInfo? {
        // No record gives null, and statusInfo keeps its last values.
        val downloadInfo = Downloader.getInstance(config.context).getDownloadInfo(downloadId) ?: return null
        // The raw stored status is mapped to listener values, so a finished record reads 2.
        val status = DownloadHelper.processStatus(downloadInfo.status)
        val failedException = downloadInfo.failedException
        // Only a failed status with a stored exception carries an error. Every other update passes
        // null, which clears any earlier gsdkError.
        if (status == 3 && failedException != null) {
            updateStatusInfoWithError(3, downloadInfo, DownloadHelper.parseError(failedException))
        } else {
            updateStatusInfo(status, downloadInfo)
        }
        // Returns the shared object, so a caller that keeps it sees later callback updates too.
        return statusInfo
    }

    //重新设置网络流量
    override fun setThrottleNetSpeed(value: Long) {
        // Also stored in config, so a later start() builds the task with this value.
        config.throttleNetSpeed = value
        Downloader.getInstance(config.context).setThrottleNetSpeed(downloadId, value)
    }

    //监听下载状态变化
    override fun subscribe(nativeListener: IDownloadListener) {
        Timber.w("DownloadTask, subscribe, $this")
        val downloadInfo = Downloader.getInstance(config.context).getDownloadInfo(downloadId)
        if (downloadInfo != null && !Downloader.getInstance(config.context).isDownloadSuccessAndFileNotExist(downloadInfo)) {
            // Re-attaches taskListener to an existing download so its callbacks reach the listener
            // set below. A missing record, or one that succeeded but whose file is gone, is
            // skipped.
            Downloader.getInstance(config.context).setMainThreadListener(downloadId, taskListener, false)
        }
        // The listener is set even when no record exists; the download that start builds registers
        // taskListener, which then forwards to it.
        listener = nativeListener
    }

    //取消监听下载变化
    override fun unSubscribe() {
        Timber.w("DownloadTask, unSubscribe, $this")
        // taskListener stays registered; its events simply stop being forwarded.
        listener = null
    }

    //设置仅限wifi下载
    override fun setOnlyWifi(onlyWifi: Boolean) {
        // Kept in config for the next start(). The stored download info is changed only if one
        // exists.
        config.onlyWifi = onlyWifi
        val downloadInfo = Downloader.getInstance(config.context).getDownloadInfo(downloadId)
        downloadInfo?.let {
            it.onlyWifi = onlyWifi
        }
    }

    /**
     * All fields are cleared first, then url, file name and path are copied from config when one
     * is given. Status 3 is the same failure status used by onFailed.
     */
    private fun notifyNoFilePath(config: DownloadConfig?, listener: IDownloadListener?) {
        statusInfo.apply {
            url = ""
            status = 3
            progress = 0f
            currentUrl = ""
            filePath = ""
            fileName = ""
            gsdkError = GSDKError(-368900, "error_no_file_path", 1100, "error_no_file_path")
            downloadedSize = 0
            totalSize = 0
            downloadSpeed = 0
        }
        if (config != null) {
            statusInfo.apply {
                url = config.url
                fileName = config.fileName
                filePath = config.filePath
                currentUrl = config.url
            }
        }
        // The status keeps this gsdkError until the next update sets the error again.
        listener?.onFailed(statusInfo)
    }

    private fun buildDownloadSetting(config: DownloadConfig): JSONObject {
        // Built fresh on each new download, so a config change applies only to downloads created
        // after it.
        val setting = JSONObject()
        // Booleans are stored as 1 or 0.
        setting.put("force_check_file_length", if (config.preCheckFileLength) 1 else 0)
        setting.put("auto_resume", if (config.autoResume) 1 else 0)
        return setting
    }

    private fun updateStatusInfo(status: Int, info: DownloadInfo?) {
        updateStatusInfoWithError(status, info, null)
    }

    private fun updateStatusInfoWithError(status: Int, info: DownloadInfo?, error: GSDKError?) {
        statusInfo.apply {
            // Set on every update, so any status handed out names this task.
            taskId = this@DownloadTask.taskId
            this.status = status
            // A null info changes only id, status and error; sizes, paths, progress and speed keep
            // their last values.
            if (info != null) {
                url = info.url
                currentUrl = info.connectionUrl
                filePath = info.savePath
                fileName = info.name
                downloadedSize = info.curBytes
                totalSize = info.totalBytes
                // Progress is a fraction from 0 to 1; for example, 250 of 1000 bytes gives 0.25.
                // When the total is 0, the previous progress is kept.
                if (info.totalBytes != 0L)
                    progress = (info.curBytes * 1.0 / info.totalBytes * 1.0f).toFloat()
                // Each update also moves the speed baseline, so the next speed is measured from
                // this one.
                downloadSpeed = calculateSpeed(info)
            }
            gsdkError = error
        }
    }

    // 根据两次回调之间的字节差和时间差计算下载速度（字节/秒）
    private fun calculateSpeed(info: DownloadInfo): Long {
        // The first call only records a baseline and reports 0.
        if (lastSpeedTime == 0L) {
            lastBytes = info.curBytes
            lastSpeedTime = System.currentTimeMillis()
            return 0
        }
        val bytes = info.curBytes
        val time = System.currentTimeMillis()

        val lastBytes = this.lastBytes
        val lastTime = this.lastSpeedTime
        val deltaBytes = (bytes - lastBytes).toFloat()
        val deltaTime = (time - lastTime).toFloat()
        // The new sample becomes the baseline, so each speed covers only the gap since the
        // previous call.
        this.lastBytes = bytes
        this.lastSpeedTime = time
        // Bytes per second since the previous call: 512,000 bytes over 500 ms gives 1,024,000. Two
        // calls in the same millisecond report 0 instead of dividing by zero.
        return if (deltaTime == 0f) 0
        else (deltaBytes / deltaTime * 1000).toLong()
    }

    private val taskListener = object : AbsDownloadListener() {
        override fun onStart(info: DownloadInfo) {
            Timber.w("DownloadTask, onStart, status = ${info.realStatus}, curBytes = ${info.curBytes}, totalBytes = ${info.totalBytes}, DownloadTask(id = ${downloadId}, url = ${config.url})")
            super.onStart(info)
            // Resets the baseline so the first progress speed is measured from this start, not
            // from an earlier run.
            lastSpeedTime = System.currentTimeMillis()
            lastBytes = info.curBytes
            // This update samples speed right after the reset, so onStart reports about 0 and
            // moves the baseline to now.
            updateStatusInfo(1, info)
            listener?.onStart(statusInfo)
        }

        override fun onProgress(info: DownloadInfo) {
            super.onProgress(info)
            // Only the changing fields are set; url, path and name stay from the last full update.
            statusInfo.apply {
                status = 1
                currentUrl = info.connectionUrl
                downloadedSize = info.curBytes
                totalSize = info.totalBytes
                if (info.totalBytes != 0L)
                    progress = (info.curBytes * 1.0 / info.totalBytes * 1.0f).toFloat()
                downloadSpeed = calculateSpeed(info)
            }
            listener?.onProgress(statusInfo)
        }

        override fun onPause(info: DownloadInfo?) {
            super.onPause(info)
            // Repeated pause callbacks are dropped so the listener hears about a pause once. The
            // status stays 4 until another update changes it.
            if (this@DownloadTask.statusInfo.status == 4) {
                Timber.w("DownloadTask, onPause, already pause status, return, DownloadTask(id = ${downloadId}, url = ${config.url})")
                return
            }
            Timber.w("DownloadTask, onPause, status = ${info?.realStatus}, curBytes = ${info?.curBytes}, totalBytes = ${info?.totalBytes}, DownloadTask(id = ${downloadId}, url = ${config.url})")
            // A pause after any other status, including the 1 set by a resume, is forwarded again.
            updateStatusInfo(4, info)
            listener?.onPause(statusInfo)
        }

        override fun onCanceled(info: DownloadInfo?) {
            Timber.w("DownloadTask, onCanceled, status = ${info?.realStatus}, curBytes = ${info?.curBytes}, totalBytes = ${info?.totalBytes}, DownloadTask(id = ${downloadId}, url = ${config.url})")
            super.onCanceled(info)
            // No repeat guard here, so every cancel callback reaches onDelete.
            updateStatusInfo(5, info)
            listener?.onDelete(statusInfo)
        }

        override fun onFailed(info: DownloadInfo, e: BaseException) {
            Timber.e("DownloadTask, onFailed, status = ${info.realStatus}, errorCode = ${e.errorCode}, errorMsg = ${e.errorMessage}, curBytes = ${info.curBytes}, totalBytes = ${info.totalBytes}, connect time = ${info.allConnectTime}, download time = ${info.downloadTime}, DownloadTask(id = ${downloadId}, url = ${config.url})")
            super.onFailed(info, e)
            // Logged before statusInfo changes, with the url of the failing connection rather than
            // the config url.
            DownloadHelper.reportDownloadError(1, info.connectionUrl, e.errorCode, e.errorMessage)
            val error = DownloadHelper.parseError(e)
            updateStatusInfoWithError(3, info, error)
            listener?.onFailed(statusInfo)
        }

        override fun onSuccessed(info: DownloadInfo) {
            Timber.w("DownloadTask, onSuccessed, status = ${info.realStatus}, curBytes = ${info.curBytes}, totalBytes = ${info.totalBytes}, connect time = ${info.allConnectTime}, speed = ${info.downloadSpeed} MB/s, throttle = ${info.throttleNetSpeed}, DownloadTask(id = ${downloadId}, url = ${config.url})")
            super.onSuccessed(info)
            updateStatusInfo(2, info)
            // Forced to 1 because updateStatusInfo leaves progress unchanged when the total is 0.
            statusInfo.progress = 1f
            listener?.onSuccess(statusInfo)
            // The success log goes out only after the listener has returned.
            DownloadHelper.reportDownloadError(0, info.connectionUrl)
        }
    }

    override fun toString(): String {
        return "DownloadTask(id=${downloadId}, url=${config.url})"
    }

}
