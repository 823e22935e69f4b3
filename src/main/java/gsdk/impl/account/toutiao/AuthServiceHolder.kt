/*
 * getInstance returns one shared instance whose init configures login. The channel config is
 * turned into JSON by a Gson round trip so its "account" object can be read by key; if the
 * service, the config or that object is missing, AuthConfig keeps its earlier values. Then each
 * name in PLATFORM_VARIANTS selects a named IThirdAuthorizeService, and every one registered gets
 * init with the same context, even when the config step found nothing.
 */
package gsdk.impl.account.toutiao

import android.content.Context
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.sdk.module.account.platform.api.AccountConstants
import com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Reads the account section of the channel config into AccountConstants.AuthConfig, then starts
 * the authorization service of each login platform in the build.
 */
class AuthServiceHolder private constructor() {

    fun init(context: Context?) {
        val channelConfig = ModuleManager.getService(IMainInternalService::class.java)?.channelConfig
        val account = channelConfig?.let { JSONObject(Gson().toJson(it)).optJSONObject("account") }
        if (account != null) {
            // optBoolean and optString give false and an empty string for absent keys, so a
            // partial section resets the fields it lacks.
            AccountConstants.AuthConfig.isSeamlessLoginEnabled = account.optBoolean("seamless_login_enabled")
            AccountConstants.AuthConfig.googlePlayPlatFormId = account.optString("google_play_platform_id")
            AccountConstants.AuthConfig.googlePlayId = account.optString("google_play_web_client_id")
        }
        PLATFORM_VARIANTS.forEach { ModuleManager.getService(IThirdAuthorizeService::class.java, it)?.init(context) }
    }

    companion object {
        private val PLATFORM_VARIANTS = listOf("google_play")
        private val INSTANCE = AuthServiceHolder()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
