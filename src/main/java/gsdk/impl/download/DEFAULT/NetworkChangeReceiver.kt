/*
 * Reacts to a connectivity broadcast. If the active network is connected, it looks up the download
 * service and asks it to resume multi-file tasks. It does nothing if there is no
 * ConnectivityManager or no connection.
 */
package gsdk.impl.download.DEFAULT

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.download.DownloadService
import com.bytedance.ttgame.module.download.Proxy__DownloadService
import com.bytedance.ttgame.module.download.api.IDownloadService

/**
 * Desc: 网络恢复时，恢复设置了 autoResume 的多文件下载任务。
 */
class NetworkChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (manager?.activeNetworkInfo?.isConnected != true) return
        val service = ModuleManager.getService(IDownloadService::class.java)
        // The module manager may hand back a proxy. Its proxy field holds the DownloadService;
        // otherwise the returned service is tried directly, and the cast skips the call if neither
        // fits.
        val downloadService = (service as? Proxy__DownloadService)?.proxy ?: service
        (downloadService as? DownloadService)?.resumeDownloadMultiTask(false)
    }
}
