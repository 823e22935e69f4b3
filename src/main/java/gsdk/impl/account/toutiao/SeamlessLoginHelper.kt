/*
 * Every public call takes one path: withSession asks the seamless service for a session,
 * sessionParams and userParams build the form, and post sends it and hands back a parsed data
 * object or a GSDKError through mainHandler. getAccounts must run before seamlessLogin, because it
 * stores the session that seamlessLogin reuses without asking again. Link and unlink fetch a fresh
 * session each time and send the stored user's token. A successful login is the only place here
 * that changes the stored user.
 */
package gsdk.impl.account.toutiao

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.bytedance.ttgame.account.R
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo
import com.bytedance.ttgame.rocketapi.account.IAccountCallback
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginInfo
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginResult
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessUnlinkInfo
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult
import com.bytedance.ttgame.sdk.module.account.platform.api.IThirdSeamlessService
import com.bytedance.ttgame.sdk.module.account.platform.pojo.SessionIdResult
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Seamless login against the account server: the Play Games session (player and session id) goes
 * with each request for the linked accounts, login, link and unlink. Answers come back on the main
 * thread; a logged-in user is kept in UserInfoHolder.
 */
object SeamlessLoginHelper {

    /** The account server refused the request or could not be reached. */
    const val ERROR_SERVER = -105000

    private val client = OkHttpClient()
    /**
     * OkHttp runs enqueue callbacks on its own threads; this handler moves every network result to
     * the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** The session of the last account lookup, which seamlessLogin logs in with. */
    @Volatile
    private var session: SessionIdResult? = null

    fun getAccounts(activity: Activity?, callback: IAccountCallback<SeamlessLoginResult>?) {
        withSession(activity, { callback?.onFailed(SeamlessLoginResult().apply { gsdkError = it }) }) { session ->
            this.session = session
            // The session is already saved at this point, so seamlessLogin can use it even if this
            // request fails.
            post("/passport/seamless/accounts", sessionParams(session), { data ->
                val accounts = data.getJSONArray("accounts")
                callback?.onSuccess(SeamlessLoginResult().apply {
                    gsdkError = GSDKError(0, "success")
                    for (i in 0 until accounts.length()) {
                        val account = accounts.getJSONObject(i)
                        this.accounts.add(SeamlessLoginInfo().apply {
                            userId = account.getLong("user_id")
                            userType = account.getInt("user_type")
                        })
                    }
                })
            }, { callback?.onFailed(SeamlessLoginResult().apply { gsdkError = it }) })
        }
    }

    fun seamlessLogin(loginInfo: SeamlessLoginInfo?, callback: IAccountCallback<TTUserInfoResult>?) {
        // Copied into a local so the volatile field is read once and cannot change between the
        // null check and its use.
        val session = session
        if (session == null) {
            callback?.onFailed(TTUserInfoResult().apply { gsdkError = sessionNotAvailable() })
            return
        }
        // A missing loginInfo sends user_id "0". Map plus keeps the session keys first and adds
        // user_id and device_id after them.
        val params = sessionParams(session) + mapOf(
            "user_id" to (loginInfo?.userId ?: 0L).toString(),
            "device_id" to ModuleManager.getService(IMainInternalService::class.java)?.deviceId.orEmpty()
        )
        post("/passport/seamless/login", params, { data ->
            val user = TTUserInfo().apply {
                userId = data.getLong("user_id")
                userType = data.getInt("user_type")
                token = data.getString("token")
            }
            // Stored before the callback, so code run from onSuccess already reads the new user,
            // which is also written to SharedPreferences when they are open.
            UserInfoHolder.getInstance().setTTUserInfo(user)
            callback?.onSuccess(TTUserInfoResult().apply {
                gsdkError = GSDKError(0, "success")
                this.data = user
            })
        }, { callback?.onFailed(TTUserInfoResult().apply { gsdkError = it }) })
    }

    fun linkAccount(activity: Activity?, callback: IAccountCallback<GSDKError>?) {
        // The user sent is whatever UserInfoHolder holds: an empty user with id 0 when nobody has
        // logged in.
        withSession(activity, { callback?.onFailed(it) }) { session ->
            post("/passport/seamless/link", sessionParams(session) + userParams(),
                { callback?.onSuccess(GSDKError(0, "success")) }, { callback?.onFailed(it) })
        }
    }

    fun unlinkAccount(activity: Activity?, unlinkInfo: SeamlessUnlinkInfo?, callback: IAccountCallback<GSDKError>?) {
        withSession(activity, { callback?.onFailed(it) }) { session ->
            val params = sessionParams(session) + userParams() + ("scene" to (unlinkInfo?.scene ?: 0).toString())
            post("/passport/seamless/unlink", params,
                { callback?.onSuccess(GSDKError(0, "success")) }, { callback?.onFailed(it) })
        }
    }

    /**
     * Asks for a fresh session on every call. A missing service fails at once on the caller's
     * thread, while a failed lookup passes the service's own gsdkError.
     */
    private fun withSession(activity: Activity?, onError: (GSDKError) -> Unit, onSession: (SessionIdResult) -> Unit) {
        val seamlessService = ModuleManager.getService(IThirdSeamlessService::class.java)
        if (seamlessService == null) {
            onError(sessionNotAvailable())
            return
        }
        seamlessService.getSessionId(activity, object : ICallback<SessionIdResult> {
            override fun onSuccess(result: SessionIdResult) = onSession(result)
            override fun onFailed(result: SessionIdResult) = onError(result.gsdkError)
        })
    }

    private fun sessionParams(session: SessionIdResult) =
        mapOf("player_id" to session.playerId.orEmpty(), "session_id" to session.sessionId.orEmpty())

    private fun userParams(): Map<String, String> {
        // Never null: UserInfoHolder gives an empty TTUserInfo when nobody is logged in.
        val user = UserInfoHolder.getInstance().getTTUserInfo()
        return mapOf("user_id" to user.userId.toString(), "user_type" to user.userType.toString(),
            "token" to user.token.orEmpty())
    }

    private fun sessionNotAvailable() = GSDKError(-105065,
        ModuleManager.getAppContext()?.getString(R.string.gsdk_account_session_id_not_available))

    /**
     * Posts the form to the account server. The answer is {"code":0,"message":..,"data":{..}}; any
     * other code, an HTTP error or no connection fails with ERROR_SERVER and the cause as extra.
     */
    private fun post(path: String, params: Map<String, String>, onData: (JSONObject) -> Unit, onError: (GSDKError) -> Unit) {
        // The host is read on every call and the path is appended to it as is.
        val host = ModuleManager.getService(IMainInternalService::class.java)?.getUrl("account_host")
        if (host.isNullOrEmpty()) {
            // This error reaches onError synchronously on the caller's thread, unlike network
            // results, which always come through mainHandler.
            onError(GSDKError(ERROR_SERVER, "account server not configured"))
            return
        }
        val body = FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v) } }.build()
        client.newCall(Request.Builder().url(host + path).post(body).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onError(GSDKError(ERROR_SERVER, "account server unreachable", -1, e.toString())) }
            }

            override fun onResponse(call: Call, response: Response) {
                val text = response.use { it.body?.string().orEmpty() }
                // Parsed on the OkHttp thread; text that is not JSON gives null instead of
                // throwing.
                val json = runCatching { JSONObject(text) }.getOrNull()
                mainHandler.post {
                    // A JSON answer without "code" counts as -1 and fails. An answer that is not
                    // JSON fails with the HTTP status as extra code and the raw text as message;
                    // for example, a 502 page in HTML fails with 502 and that page.
                    val code = json?.optInt("code", -1) ?: response.code
                    if (json != null && code == 0) {
                        // A success without a "data" object passes an empty object, so onData
                        // still runs.
                        onData(json.optJSONObject("data") ?: JSONObject())
                    } else {
                        onError(GSDKError(ERROR_SERVER, "account server error", code, json?.optString("message") ?: text))
                    }
                }
            }
        })
    }
}
