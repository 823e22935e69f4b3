/*
 * Helpers shared by single and multi-file downloads: they pick the default folder, derive task
 * ids, map downloader status and errors to listener values, and send result logs. getMultiTaskId
 * is built on getTaskId, so a group's id follows from its children's ids.
 */
package gsdk.impl.download.DEFAULT

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.module.download.api.DownloadData
import com.bytedance.ttgame.module.download.api.DownloadStatusInfo
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager
import com.ss.android.socialbase.downloader.exception.BaseException
import org.json.JSONObject
import java.io.File

/**
 * Desc: 下载模块的工具方法：下载目录、任务 id、状态与错误的转换以及结果上报。
 */
object DownloadHelper {

    /**
     * The folder a config without a file path downloads into; null without a context.
     */
    fun getDownloadDir(context: Context?): String? {
        if (context == null) return null
        // External app files come first; when getExternalFilesDir gives null the internal files
        // folder is used.
        return File(context.getExternalFilesDir(null) ?: context.filesDir, "gsdk_download").absolutePath
    }

    /**
     * The same id the downloader gives the download: it comes from the url and the folder the
     * file is saved in, so a task and its download record always match.
     */
    fun getTaskId(config: DownloadConfig): Int {
        // Picks the folder the same way DownloadTask.start does, so the id matches the record that
        // start creates.
        val filePath = if (TextUtils.isEmpty(config.filePath)) getDownloadDir(config.context) else config.filePath
        return DownloadComponentManager.getDownloadId(config.url, filePath)
    }

    fun getMultiTaskId(configList: List<DownloadConfig>?): Int {
        // List hashCode depends on order, so the same configs in another order give another id; an
        // empty or null list gives 1.
        return configList.orEmpty().map { getTaskId(it) }.hashCode()
    }

    fun toDownloadData(info: DownloadStatusInfo?): DownloadData? {
        if (info == null) return null
        return DownloadData().apply {
            status = info.status
            url = info.url
            filePath = info.filePath
            fileName = info.fileName
            progress = info.progress
            downloadedSize = info.downloadedSize
            totalSize = info.totalSize
        }
    }

    /**
     * Downloader status to listener status: succeeded 2, failed 3, paused 4, canceled 5, and
     * every running state 1.
     */
    fun processStatus(status: Int): Int {
        // For example, -2 from the downloader becomes 4; any status not listed, such as a positive
        // one, counts as running.
        return when (status) {
            -3 -> 2
            -1 -> 3
            -2 -> 4
            -4 -> 5
            else -> 1
        }
    }

    fun parseError(e: BaseException): GSDKError {
        // The downloader's own code and message go into the extra fields under one fixed code and
        // message key.
        return GSDKError(-368000, "error_download_failed", e.errorCode, e.errorMessage)
    }

    /**
     * Logs the end of a download: type 0 is a success, 1 a failure with the downloader's code and
     * message.
     */
    fun reportDownloadError(type: Int, url: String?, errorCode: Int = 0, errorMessage: String? = null) {
        val params = JSONObject()
        // JSONObject.put with a null value removes the key, so a success log, which passes no
        // message, has no error_msg.
        params.put("result", type)
        params.put("url", url)
        params.put("error_code", errorCode)
        params.put("error_msg", errorMessage)
        ModuleManager.getService(IMainInternalService::class.java)?.sendLog("gsdk_download_result", params)
    }

    fun getUserAgent(): String {
        val agent = System.getProperty("http.agent")
        // http.agent is the platform's default user agent; the fallback names only the Android
        // release.
        return if (agent.isNullOrEmpty()) "GSDK (Linux; Android ${Build.VERSION.RELEASE})" else agent
    }
}
