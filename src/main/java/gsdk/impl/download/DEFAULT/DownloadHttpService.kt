/*
 * Turns a download request from the download engine into one blocking network call and wraps the
 * result in a DownloadHttpConnection. Request headers go in this order: User-Agent first, then the
 * caller's headers as given, then Accept-Encoding identity. A single timeout setting, which
 * defaults to 10000, is applied to all six connect, read and write timeouts. An empty URL, a
 * missing API or call, a failed execute, or a body that is not TypedInput each yield null instead
 * of an exception.
 */
package gsdk.impl.download.DEFAULT

import android.text.TextUtils
import com.bytedance.frameworks.baselib.network.http.util.p
import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.mime.TypedInput
import com.bytedance.ttnet.INetworkApi
import com.bytedance.ttnet.http.e
import com.bytedance.ttnet.utils.d
import com.ss.android.socialbase.downloader.model.HttpHeader
import com.ss.android.socialbase.downloader.network.IDownloadHttpConnection
import com.ss.android.socialbase.downloader.network.IDownloadHttpService
import com.ss.android.socialbase.downloader.setting.DownloadSetting

/**
 * Desc: 下载引擎的网络服务接口
 */
class DownloadHttpService : IDownloadHttpService {
    override fun downloadWithConnection(
        retryCount: Int,
        url: String?,
        headers: List<HttpHeader>?
    ): IDownloadHttpConnection? {
        if (TextUtils.isEmpty(url)) {
            return null
        }

        val requestHeaders: MutableList<Header> = ArrayList()
        //设置user-agent
        requestHeaders.add(Header("User-Agent", DownloadHelper.getUserAgent()))

        // Stays 0 when no extra_throttle_net_speed header is given. If the header appears more
        // than once, the last value wins. toLong throws NumberFormatException on a non-numeric
        // value, and nothing here catches it.
        var throttleNetSpeed = 0L
        if (headers != null) {
            for (item in headers) {
                if ("extra_throttle_net_speed" == item.name && item.value != null) {
                    throttleNetSpeed = item.value.toLong()
                }
                // Every caller header is forwarded unchanged, including extra_throttle_net_speed,
                // which is also read above.
                requestHeaders.add(Header(item.name, item.value))
            }
        }

        //不允许压缩
        requestHeaders.add(Header("Accept-Encoding", "identity"))

        val queryMap = mutableMapOf<String, String>()
        val urls = p.a(url, queryMap)
        val baseUrl = urls.first       //原始url的base地址
        val relativeUrl = urls.second     //原始url相对baseUrl的相对地址

        val networkApi = d.a(baseUrl, INetworkApi::class.java)

        val requestParam = e()
        requestParam.throttle_net_speed = throttleNetSpeed
        // For example, with no ttnet_time_out setting, timeout is 10 * 1000 = 10000 and each field
        // below gets 10000.
        val timeout = DownloadSetting.getGlobalSettings()
            .optLong("ttnet_time_out", 10 * 1000L)
        requestParam.timeout_connect = timeout
        requestParam.timeout_read = timeout
        requestParam.timeout_write = timeout
        requestParam.socket_connect_timeout = timeout
        requestParam.socket_read_timeout = timeout
        requestParam.socket_write_timeout = timeout

        // If no API object could be made for the base URL, control falls through to the final
        // return null.
        if (networkApi != null) {
            val call = networkApi.downloadFile(
                false,
                retryCount,
                relativeUrl,
                queryMap,
                requestHeaders,
                requestParam
            )
            if (call == null)
                return null

            //同步执行
            val response: SsResponse<TypedInput>? = try {
                // Blocks the calling thread until the response arrives. Exceptions are printed and
                // turned into null, so a network failure reaches the engine as "no connection"
                // rather than as a thrown error.
                call.execute()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            if (response == null) {
                return null
            }

            val typedInput = response.body() as? TypedInput
            if (typedInput != null) {
                val stream = typedInput.`in`()
                // Passes this service so the connection can answer header queries through
                // findHeaderValue.
                return DownloadHttpConnection(call, stream, this, response)
            }
        }
        return null
    }

    /**
     * Returns the value of the first header whose name matches while ignoring case. For example,
     * "content-length" matches "Content-Length". A null list, an empty name, or no match gives
     * null.
     */
    internal fun findHeaderValue(headers: List<Header>?, name: String?): String? {
        if (headers == null || TextUtils.isEmpty(name)) {
            return null
        }
        for (httpHeader in headers) {
            if (name.equals(httpHeader.name, ignoreCase = true)) {
                return httpHeader.value
            }
        }
        return null
    }
}
