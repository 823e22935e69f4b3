/*
 * setTTUserInfo updates memory and writes the user as Gson JSON under one key; null writes a null
 * string, which removes the key. getTTUserInfo reads memory first, then the saved JSON, and caches
 * what it loads. The empty fallback is not cached, so preferences opened later can still supply
 * the saved user.
 */
package gsdk.impl.account.toutiao

import com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo
import com.google.gson.Gson

/**
 * The logged-in user, kept in memory and in the account's SharedPreferences once they are open.
 * Nobody logged in reads as an empty TTUserInfo (userId 0).
 */
class UserInfoHolder private constructor() {

    @Volatile
    private var userInfo: TTUserInfo? = null

    fun setTTUserInfo(ttUserInfo: TTUserInfo?) {
        userInfo = ttUserInfo
        SpManagerInitializer.sp?.edit()?.putString(KEY_USER, ttUserInfo?.let { Gson().toJson(it) })?.apply()
    }

    fun getTTUserInfo(): TTUserInfo {
        userInfo?.let { return it }
        val saved = SpManagerInitializer.sp?.getString(KEY_USER, null)
        return saved?.let { Gson().fromJson(it, TTUserInfo::class.java) }?.also { userInfo = it } ?: TTUserInfo()
    }

    companion object {
        private const val KEY_USER = "tt_user_info"
        private val INSTANCE = UserInfoHolder()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
