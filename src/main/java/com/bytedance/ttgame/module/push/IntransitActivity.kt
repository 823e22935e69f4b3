/*
 * Handles a tap on a push message without showing any UI. It reads the push URL, the extra text
 * and an optional parcelable message from the launching intent. It hands the resulting PushInfo to
 * every registered push callback, or to a default one. When the intent counts as a notification
 * click, it also reports the click and a launch log, then finishes.
 */
package com.bytedance.ttgame.module.push

import android.app.Activity
import android.os.Bundle
import com.bytedance.push.b
import com.bytedance.push.g_2
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.module.push.api.IActivityAwarePushCallback
import com.bytedance.ttgame.module.push.api.IPushCallback
import com.bytedance.ttgame.module.push.api.PushInfo
import gsdk.impl.push.DEFAULT.DefaultPushCallback
import gsdk.impl.push.DEFAULT.PushCallbackManager
import java.lang.ref.WeakReference
import org.json.JSONObject

class IntransitActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing push_url becomes an empty string, but message_extra can stay null inside
        // PushInfo.
        val pushInfo = PushInfo(intent.getStringExtra("push_url").orEmpty(), intent.getStringExtra("message_extra"));
        val msgData = intent.getParcelableExtra<g_2?>("message_data")
        PushService.log().i(TAG, "pushinfo: $pushInfo")
        PushService.gsdkLog().i("gsdk_push_service", "event: IntransitActivity, pushInfo: $pushInfo")
        // When PushService.isClose is set, registered callbacks are treated as absent, so this
        // click runs the default callback alone.
        var pushCallbacks: List<IPushCallback>? = if (PushService.isClose) null else PushCallbackManager.getInstance().getCallbacks()
        // Fall back to the default callback when none is registered
        if (pushCallbacks == null || pushCallbacks.isEmpty()) {
            pushCallbacks = listOf(DefaultPushCallback(this))
            PushService.gsdkLog().i("gsdk_push_service", "add default push callback")
        }
        val weakActivity = WeakReference(this)
        // Every callback first gets the plain onReceivedPush; activity-aware callbacks then get a
        // second call that also carries this activity.
        pushCallbacks.forEach {
            it.onReceivedPush(pushInfo);
            if (it is IActivityAwarePushCallback) {
                val activity = weakActivity.get()
                it.onReceivedPush(activity, pushInfo)
            }
        }
        // The default is true, so an intent without this extra counts as a notification click.
        // Only an explicit false skips the reporting below.
        if (intent.getBooleanExtra("from_notification", true)) {
            // Click tracking needs message_data, but the launch log below is sent even when
            // message_data is absent.
            if (msgData != null) {
                b.getPushService().trackClickPush(this, msgData, true, msgData.eventExtra)
            }

            val launchParams = JSONObject()
            // If put throws, the exception is swallowed and the launch log is still sent with an
            // empty JSON object.
            try {
                launchParams.put("launch_method", "click_push_*")
            } catch (ignored: Exception) {
            }
            ModuleManager.getService(ICoreInternalService::class.java)?.sendLog("launch_log", launchParams)
        }
        // The activity finishes on every path, right after dispatch, so it never stays on screen.
        finish()
    }

    companion object {
        private const val TAG = "IntransitActivity"
    }
}
