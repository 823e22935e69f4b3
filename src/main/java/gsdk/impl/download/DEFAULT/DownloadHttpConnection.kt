/*
 * Wraps one executed call and its response so the download engine can read the body stream, the
 * status code and the headers, and can stop the transfer. Header lookups are passed back to
 * DownloadHttpService.findHeaderValue over the response's header list. cancel only cancels the
 * call. end cancels the call if it is still live and then closes the stream.
 */
package gsdk.impl.download.DEFAULT

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.mime.TypedInput
import com.ss.android.socialbase.downloader.network.AbsDownloadHttpConnection
import java.io.InputStream
import java.lang.reflect.Method

/**
 * Desc: 下载引擎的网络服务连接
 */
class DownloadHttpConnection(
    private val call: Call<TypedInput>,
    private val stream: InputStream?,
    private val service: DownloadHttpService,
    private val response: SsResponse<TypedInput>
) : AbsDownloadHttpConnection() {


    override fun setThrottleNetSpeedWhenRunning(value: Long) {
        try {
            // The throttle setter is found by reflection on the call's runtime class. If that
            // class has no public setThrottleNetSpeed(long), the exception is printed and the
            // speed is left unchanged.
            val method: Method = call.javaClass.getMethod("setThrottleNetSpeed", Long::class.javaPrimitiveType)
            method.invoke(call, value)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    override fun getInputStream(): InputStream {
        return stream!!
    }

    override fun getResponseHeaderField(key: String): String? {
        return service.findHeaderValue(response.headers(), key)
    }

    override fun getResponseCode(): Int {
        return response.code()
    }

    override fun cancel() {
        try {
            // Any failure while cancelling is printed and swallowed, so cancel never throws to the
            // engine.
            call.cancel()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    override fun end() {
        try {
            if (!call.isCanceled()) {
                call.cancel()
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        // This sits in its own try so that a failing cancel above still lets the stream close.
        try {
            stream?.close()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
