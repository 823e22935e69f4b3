/*
 * Groups several DownloadConfig entries into one task. The children are not stored: each call asks
 * IDownloadService for the task of each config, and every control call fans out to them. All
 * children report to one childListener, which forwards each event to the per-file listener,
 * records the child's status object and recomputes the overall status. A change of that status
 * fires the matching multi callback, progress fires only while running, and the notification is
 * refreshed on every child event.
 */
package gsdk.impl.download.DEFAULT

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.download.api.DownloadMultiConfig
import com.bytedance.ttgame.module.download.api.DownloadMultiStatusInfo
import com.bytedance.ttgame.module.download.api.DownloadStatusInfo
import com.bytedance.ttgame.module.download.api.IDownloadListener
import com.bytedance.ttgame.module.download.api.IDownloadMultiListener
import com.bytedance.ttgame.module.download.api.IDownloadMultiTask
import com.bytedance.ttgame.module.download.api.IDownloadService
import com.bytedance.ttgame.module.download.api.IDownloadTask
import java.util.Collections
import java.util.LinkedHashSet

/**
 * Desc: 多文件下载任务。每个文件是一个单文件任务；subscribe 监听每个文件，subscribeMulti 监听整体。
 * 整体状态：有文件在下载为 1，全部成功为 2，否则有失败为 3，有暂停为 4，有删除为 5。
 */
class DownloadMultiTask(private var multiConfig: DownloadMultiConfig) : IDownloadMultiTask {

    /**
     * Reads the current multiConfig, so setConfig changes what children, refresh and the
     * notification see, while the id stays the one computed from the first config.
     */
    val config: DownloadMultiConfig
        get() = multiConfig

    private val taskId = DownloadHelper.getMultiTaskId(multiConfig.configList).toString()
    private var listener: IDownloadListener? = null
    private var multiListener: IDownloadMultiListener? = null
    private val statusInfo = DownloadMultiStatusInfo()
    // Each child task reuses one status object, so the set holds one entry per child that reported.
    private val childInfos: MutableSet<DownloadStatusInfo> = Collections.synchronizedSet(LinkedHashSet())
    /**
     * Set by start and resume; a started group counts as running until every config has reported,
     * so the status does not jump to a result before the rest begin.
     */
    @Volatile
    private var started = false
    private var lastStatus = 0

    fun setConfig(config: DownloadMultiConfig) {
        multiConfig = config
    }

    override fun getId(): String = taskId

    override fun start() {
        // Set before the children start so an event that arrives during this loop already sees it.
        started = true
        for (child in children()) {
            child.subscribe(childListener)
            child.start()
        }
    }

    override fun pause() {
        children().forEach { it.pause() }
    }

    override fun delete(deleteFile: Boolean) {
        children().forEach { it.delete(deleteFile) }
    }

    override fun queryDownloadInfo(): DownloadMultiStatusInfo {
        for (child in children()) {
            // A child without a download record adds nothing but still counts in the total, so the
            // group cannot read as all succeeded.
            child.queryDownloadInfo()?.let { childInfos.add(it) }
        }
        return refresh()
    }

    override fun setThrottleNetSpeed(netSpeed: Long) {
        children().forEach { it.setThrottleNetSpeed(netSpeed) }
    }

    override fun setOnlyWifi(onlyWifi: Boolean) {
        children().forEach { it.setOnlyWifi(onlyWifi) }
    }

    override fun subscribe(listener: IDownloadListener) {
        this.listener = listener
        children().forEach { it.subscribe(childListener) }
    }

    override fun unSubscribe() {
        // Only the forwarding stops; the children stay subscribed to childListener, so the overall
        // state keeps updating.
        listener = null
    }

    override fun subscribeMulti(listener: IDownloadMultiListener) {
        multiListener = listener
        children().forEach { it.subscribe(childListener) }
    }

    override fun unSubscribeMulti() {
        multiListener = null
    }

    /**
     * Starts again the files that failed, and with force also the paused ones.
     */
    fun resume(force: Boolean) {
        for (child in children()) {
            val status = child.queryDownloadInfo()?.status
            if (status == 3 || (force && status == 4)) {
                started = true
                child.subscribe(childListener)
                child.start()
            }
        }
    }

    private fun children(): List<IDownloadTask> {
        // Without the download service there are no children, so every control call does nothing
        // and refresh sees no new reports.
        val service = ModuleManager.getService(IDownloadService::class.java) ?: return emptyList()
        return config.configList.orEmpty().map { service.obtainDownloadTask(it) }
    }

    private fun refresh(): DownloadMultiStatusInfo {
        // Copied under the set's lock, because iterating a synchronized set needs the caller to
        // hold it.
        val infos = synchronized(childInfos) { childInfos.toList() }
        val statuses = infos.map { it.status }
        val total = config.configList?.size ?: 0
        statusInfo.showNotification = config.showNotification
        statusInfo.notificationName = config.notificationName
        statusInfo.totalFilesCount = total
        statusInfo.downloadedFilesCount = statuses.count { it == 2 }
        statusInfo.downloadedSize = infos.sumOf { it.downloadedSize }
        statusInfo.totalSize = infos.sumOf { it.totalSize }
        statusInfo.downloadSpeed = infos.filter { it.status == 1 }.sumOf { it.downloadSpeed }
        // For example, children at 300 of 1000 and 200 of 1000 bytes give 500 of 2000 and progress
        // 0.25; a child that has not reported adds to neither size.
        statusInfo.progress = if (statusInfo.totalSize > 0) statusInfo.downloadedSize.toFloat() / statusInfo.totalSize else 0f
        statusInfo.failedStatusInfo = infos.lastOrNull { it.status == 3 }
        statusInfo.status = when {
            // Order settles mixed states: a running child, or a started group still waiting on
            // reports, wins over results; a failure wins over a pause, and a pause over a delete.
            // With three configs, two succeeded and one failed gives 3, and two succeeded and one
            // unreported after start gives 1.
            statuses.any { it == 1 } || (started && infos.size < total) -> 1
            total > 0 && statuses.size == total && statuses.all { it == 2 } -> 2
            statuses.any { it == 3 } -> 3
            statuses.any { it == 4 } -> 4
            statuses.any { it == 5 } -> 5
            else -> 0
        }
        return statusInfo
    }

    private fun onChildUpdate(info: DownloadStatusInfo, progress: Boolean) {
        childInfos.add(info)
        val multiInfo = refresh()
        // Multi callbacks fire only when the overall status changes; for example, while two of
        // three children still run, a success of the third keeps status 1 and fires nothing.
        if (multiInfo.status != lastStatus) {
            lastStatus = multiInfo.status
            when (multiInfo.status) {
                1 -> multiListener?.onMultiStart(multiInfo)
                2 -> multiListener?.onMultiSuccess(multiInfo)
                3 -> multiListener?.onMultiFailed(multiInfo)
                4 -> multiListener?.onMultiPause(multiInfo)
                5 -> multiListener?.onMultiDelete(multiInfo)
            }
        } else if (progress && multiInfo.status == 1) {
            multiListener?.onMultiProgress(multiInfo)
        }
        showNotification(multiInfo)
    }

    private fun showNotification(info: DownloadMultiStatusInfo) {
        if (!config.showNotification) return
        val context = config.configList?.firstOrNull()?.context?.applicationContext ?: return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(NOTIFICATION_CHANNEL, NOTIFICATION_CHANNEL, NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(context, NOTIFICATION_CHANNEL)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(context)
        }
        // Progress 0.25 shows as 25 of 100, and the text shows finished files over all files, such
        // as 2/3.
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(config.notificationName)
            .setContentText("${info.downloadedFilesCount}/${info.totalFilesCount}")
            .setProgress(100, (info.progress * 100).toInt(), false)
            .setOngoing(info.status == 1)
            .setOnlyAlertOnce(true)
        // The id comes from the task id, so every update replaces the same notification.
        manager.notify(taskId.hashCode(), builder.build())
    }

    /**
     * Shared by every child, so the events of all children land in one status set.
     */
    private val childListener = object : IDownloadListener {
        override fun onStart(info: DownloadStatusInfo) {
            listener?.onStart(info)
            onChildUpdate(info, false)
        }

        override fun onProgress(info: DownloadStatusInfo) {
            listener?.onProgress(info)
            onChildUpdate(info, true)
        }

        override fun onPause(info: DownloadStatusInfo) {
            listener?.onPause(info)
            onChildUpdate(info, false)
        }

        override fun onFailed(info: DownloadStatusInfo) {
            listener?.onFailed(info)
            onChildUpdate(info, false)
        }

        override fun onSuccess(info: DownloadStatusInfo) {
            listener?.onSuccess(info)
            onChildUpdate(info, false)
        }

        override fun onDelete(info: DownloadStatusInfo) {
            listener?.onDelete(info)
            onChildUpdate(info, false)
        }
    }

    override fun toString(): String {
        return "DownloadMultiTask(id=$taskId, size=${config.configList?.size})"
    }

    companion object {
        private const val NOTIFICATION_CHANNEL = "gsdk_download"
    }
}
