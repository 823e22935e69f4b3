/*
 * Until init gets a context, sp stays null and UserInfoHolder keeps the user in memory only; a
 * later init with a null context sets it back to null.
 */
package gsdk.impl.account.toutiao

import android.content.Context
import android.content.SharedPreferences

/**
 * Opens the account's SharedPreferences, where the logged-in user is kept across starts.
 */
object SpManagerInitializer {

    @Volatile
    var sp: SharedPreferences? = null
        private set

    fun init(context: Context?) {
        sp = context?.getSharedPreferences("gsdk_account", Context.MODE_PRIVATE)
    }
}
