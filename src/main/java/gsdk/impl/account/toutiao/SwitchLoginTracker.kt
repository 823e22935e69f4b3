/*
 * sendSwitchLoginBegin stamps the monotonic clock and logs a begin event;
 * sendSwitchLoginCheckResult logs 1 or 0 with the milliseconds since that stamp. Without an
 * earlier begin the duration is 0, and the stamp is never cleared, so a second check measures from
 * the same begin.
 */
package gsdk.impl.account.toutiao

import android.os.SystemClock
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import org.json.JSONObject

/**
 * Tracks a switch of account: its start, then the result of its check with the time it took.
 */
object SwitchLoginTracker {

    @Volatile
    private var beginTime = 0L

    fun sendSwitchLoginBegin() {
        beginTime = SystemClock.elapsedRealtime()
        ModuleManager.getService(ICoreInternalService::class.java)?.sendLog("switch_login_begin", JSONObject())
    }

    fun sendSwitchLoginCheckResult(result: Boolean) {
        val params = JSONObject().put("result", if (result) 1 else 0)
            .put("duration", if (beginTime == 0L) 0 else SystemClock.elapsedRealtime() - beginTime)
        ModuleManager.getService(ICoreInternalService::class.java)?.sendLog("switch_login_check_result", params)
    }
}
