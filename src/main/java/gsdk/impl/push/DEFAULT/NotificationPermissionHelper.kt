/*
 * Tracks the resumed activity through application lifecycle callbacks. showPermissionDialog
 * registers these callbacks before starting the prompt activity. Later,
 * requestNotificationPermission asks for POST_NOTIFICATIONS from whichever activity is in front.
 * Only the resumed and paused events update that state.
 */
package gsdk.impl.push.DEFAULT

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.push.NotificationAlertDialogActivity
import java.lang.ref.WeakReference

/**
 * Shows the custom prompt before the system's notification permission request, and makes that
 * request for the activity in front (Android 13+); below 13, or with no activity in front, it
 * opens the app's notification settings.
 */
object NotificationPermissionHelper : Application.ActivityLifecycleCallbacks {

    /**
     * The permission result arrives in that activity's onRequestPermissionsResult under this code.
     */
    private const val REQUEST_CODE = 1001
    /**
     * A weak reference, so holding the front activity does not keep it alive once it is gone.
     */
    private var resumed: WeakReference<Activity>? = null

    fun showPermissionDialog(context: Context) {
        (context.applicationContext as? Application)?.run {
            // Unregistering first keeps repeated calls from registering the same callbacks twice.
            unregisterActivityLifecycleCallbacks(this@NotificationPermissionHelper)
            registerActivityLifecycleCallbacks(this@NotificationPermissionHelper)
        }
        // NEW_TASK is needed because the context may be the application context rather than an
        // activity.
        context.startActivity(Intent(context, NotificationAlertDialogActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun requestNotificationPermission() {
        val activity = resumed?.get()
        // On Android 13+ with no activity in front, the settings branch below runs instead. Below
        // Android 8, nothing happens at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity != null) {
            activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_CODE)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val context = ModuleManager.getAppContext() ?: return
            context.startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun onActivityResumed(activity: Activity) {
        resumed = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // The reference is cleared only if the paused activity is the one held, so a pause that
        // arrives after another activity's resume does not undo it.
        if (resumed?.get() === activity) resumed = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
