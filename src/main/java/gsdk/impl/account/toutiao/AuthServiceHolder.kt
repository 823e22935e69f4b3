package gsdk.impl.account.toutiao

import android.content.Context
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService

/**
 * Starts the authorization service of each login platform in the build.
 */
class AuthServiceHolder private constructor() {

    fun init(context: Context?) {
        PLATFORM_VARIANTS.forEach { ModuleManager.getService(IThirdAuthorizeService::class.java, it)?.init(context) }
    }

    companion object {
        private val PLATFORM_VARIANTS = listOf("google_play")
        private val INSTANCE = AuthServiceHolder()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
