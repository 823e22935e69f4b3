/*
 * Turns a received push into an activity launch from the given activity. A url gives a view
 * intent; a null or empty url gives the app's launch intent.
 */
package gsdk.impl.push.DEFAULT

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.bytedance.ttgame.module.push.api.IPushCallback
import com.bytedance.ttgame.module.push.api.PushInfo

/**
 * Used when the game registered no push callback or asked for the default: opens the push url,
 * or brings the game to the front when there is none.
 */
class DefaultPushCallback(private val activity: Activity) : IPushCallback {

    override fun onReceivedPush(info: PushInfo?) {
        val url = info?.url
        val intent = if (url.isNullOrEmpty()) {
            activity.packageManager.getLaunchIntentForPackage(activity.packageName)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        }
        // Checking resolveActivity first avoids ActivityNotFoundException when nothing handles the
        // url. A null launch intent also ends here, with nothing started.
        if (intent?.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        }
    }
}
