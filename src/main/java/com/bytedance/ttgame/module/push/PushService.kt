/*
 * Schedules local notifications with AlarmManager and tracks them so they can be cancelled.
 * schedule stores a random UUID key with its alarm count in the LOCAL_KEYS preferences, then sets
 * one broadcast alarm per firing time, each told apart by its data uri. cancel rebuilds the same
 * intents from the key and the stored count, cancels each one and drops the record.
 * LocalPushReceiver also drops the record on the last firing of a one-shot series. The
 * notification switch is kept in the separate SETTINGS file, which both areNotificationEnabled and
 * the receiver read.
 */
package com.bytedance.ttgame.module.push

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.log.IGLogService
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.push.api.ILocalPushCallback
import com.bytedance.ttgame.module.push.api.IPushCallback
import com.bytedance.ttgame.module.push.api.IPushService
import com.bytedance.ttgame.module.push.api.PushInfo
import gsdk.impl.push.DEFAULT.NotificationPermissionHelper
import gsdk.impl.push.DEFAULT.PushCallbackManager
import java.util.Calendar
import java.util.UUID

/**
 * Local notifications through AlarmManager: each one gets a key, and one alarm per firing is kept
 * under it in shared preferences so that it can be removed later. LocalPushReceiver posts the
 * notification when an alarm fires; its tap opens IntransitActivity. Each public method is wrapped
 * in onApiEnter/onApiExit.
 */
class PushService : IPushService {

    /**
     * A public field for Java callers; monitored reports every public call to it.
     */
    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    /**
     * time is an absolute epoch time here, unlike addRepeatLocalNotification where it is a delay;
     * interval 0 makes one one-shot alarm flagged as last.
     */
    override fun addLocalNotification(firstText: String?, secondText: String?, time: Long, extra: String?, info: PushInfo?, callback: ILocalPushCallback?): Unit =
        monitored("addLocalNotification", arrayOf(STRING, STRING, "long", STRING, PUSH_INFO, LOCAL_CALLBACK)) {
            schedule(firstText, secondText, listOf(time), 0, extra, info, callback)
        }

    override fun addLocalNotification(firstText: String?, secondText: String?, calendar: Calendar, extra: String?, info: PushInfo?, callback: ILocalPushCallback?): Unit =
        monitored("addLocalNotification", arrayOf(STRING, STRING, CALENDAR, STRING, PUSH_INFO, LOCAL_CALLBACK)) {
            schedule(firstText, secondText, listOf(calendar.timeInMillis), 0, extra, info, callback)
        }

    override fun addRepeatLocalNotification(firstText: String?, secondText: String?, time: Long, extra: String?, info: PushInfo?, callback: ILocalPushCallback?): Unit =
        monitored("addRepeatLocalNotification", arrayOf(STRING, STRING, "long", STRING, PUSH_INFO, LOCAL_CALLBACK)) {
            // time is both the delay and the period: 3,600,000 fires an hour from now and hourly
            // after that. With 0 it becomes a one-shot alarm now, flagged last.
            schedule(firstText, secondText, listOf(System.currentTimeMillis() + time), time, extra, info, callback)
        }

    override fun addRepeatDayLocalNotification(firstText: String?, secondText: String?, calendar: Calendar, extra: String?, info: PushInfo?, callback: ILocalPushCallback?): Unit =
        monitored("addRepeatDayLocalNotification", arrayOf(STRING, STRING, CALENDAR, STRING, PUSH_INFO, LOCAL_CALLBACK)) {
            // INTERVAL_DAY is 86,400,000 ms; a calendar time already past makes the first alarm
            // fire at once.
            schedule(firstText, secondText, listOf(calendar.timeInMillis), AlarmManager.INTERVAL_DAY, extra, info, callback)
        }

    override fun addRepeatWeekLocalNotification(firstText: String?, secondText: String?, calendar: Calendar, extra: String?, info: PushInfo?, callback: ILocalPushCallback?): Unit =
        monitored("addRepeatWeekLocalNotification", arrayOf(STRING, STRING, CALENDAR, STRING, PUSH_INFO, LOCAL_CALLBACK)) {
            // Seven days, 604,800,000 ms, as a fixed period.
            schedule(firstText, secondText, listOf(calendar.timeInMillis), AlarmManager.INTERVAL_DAY * 7, extra, info, callback)
        }

    /** Months differ in length, so each of the [count] firings gets its own one-shot alarm. */
    override fun addRepeatMonthLocalNotification(count: Int, firstText: String?, secondText: String?, calendar: Calendar, extra: String?, info: PushInfo?, callback: ILocalPushCallback?): Unit =
        monitored("addRepeatMonthLocalNotification", arrayOf("int", STRING, STRING, CALENDAR, STRING, PUSH_INFO, LOCAL_CALLBACK)) {
            // Each offset is added to a fresh clone of the base, not to the previous date, so the
            // caller's calendar is untouched. From a base of 31 January this gives 31 January, 28
            // or 29 February, then 31 March. A count of 0 or less gives an empty list.
            val times = (0 until count).map { (calendar.clone() as Calendar).apply { add(Calendar.MONTH, it) }.timeInMillis }
            schedule(firstText, secondText, times, 0, extra, info, callback)
        }

    override fun removeLocalNotification(key: String?): Unit = monitored("removeLocalNotification", arrayOf(STRING)) {
        // A null key returns from let only, so nothing is cancelled and onApiExit still runs; a
        // missing app context likewise does nothing.
        ModuleManager.getAppContext()?.let { cancel(it, key ?: return@let) }
    }

    override fun removeAllLocalNotification(): Unit = monitored("removeAllLocalNotification", arrayOf()) {
        // Every stored key is cancelled, including repeating ones, which their firings never
        // remove.
        ModuleManager.getAppContext()?.let { context -> store(context).all.keys.forEach { cancel(context, it) } }
    }

    override fun addPushCallback(callback: IPushCallback?): Unit = monitored("addPushCallback", arrayOf("com.bytedance.ttgame.module.push.api.IPushCallback")) {
        callback?.let { PushCallbackManager.getInstance().getCallbacks().add(it) }
    }

    override fun setUseDefaultPushCallback(useDefault: Boolean): Unit = monitored("setUseDefaultPushCallback", arrayOf("boolean")) {
        isClose = useDefault
    }

    override fun enableNotification(enable: Boolean): Unit = monitored("enableNotification", arrayOf("boolean")) {
        // return@monitored leaves only the inline lambda, so onApiExit still runs when there is no
        // context.
        val context = ModuleManager.getAppContext() ?: return@monitored
        // The switch is saved before the system check, so it reads on even while the system still
        // blocks notifications.
        context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enable).apply()
        if (enable && !systemEnabled(context)) {
            NotificationPermissionHelper.showPermissionDialog(context)
        }
    }

    override fun areNotificationEnabled(): Boolean = monitored("areNotificationEnabled", arrayOf(), "boolean") {
        val context = ModuleManager.getAppContext()
        // Both must allow it: the app's own switch and the system's setting; no context gives
        // false.
        context != null && isSwitchOn(context) && systemEnabled(context)
    }

    /**
     * Shared by all add methods: times holds absolute epoch milliseconds, and interval is 0 for
     * one-shot alarms, else the repeat period.
     */
    private fun schedule(firstText: String?, secondText: String?, times: List<Long>, interval: Long, extra: String?, info: PushInfo?, callback: ILocalPushCallback?) {
        val context = ModuleManager.getAppContext()
        if (context == null) {
            // Code -1 with this message is the only failure schedule reports.
            callback?.onFailed(GSDKError(-1, "push service is not initialized"))
            return
        }
        // A fresh UUID per call, so adding the same texts twice gives two independent keys.
        val key = UUID.randomUUID().toString()
        // The count is stored before any alarm is set; cancel needs it to rebuild the intent of
        // every index.
        store(context).edit().putInt(key, times.size).apply()
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // extra wins over info's extra. EXTRA_LAST is true only on the final time of a one-shot
        // series: with a month count of 3 only index 2 carries it, and a repeating alarm never
        // does, so its record stays until it is removed.
        times.forEachIndexed { index, time ->
            val intent = alarmIntent(context, key, index)
                .putExtra(EXTRA_TITLE, firstText)
                .putExtra(EXTRA_TEXT, secondText)
                .putExtra("push_url", info?.url)
                .putExtra("message_extra", extra ?: info?.extra)
                .putExtra(EXTRA_LAST, interval == 0L && index == times.size - 1)
            // All indices share request code 0, so only the data uri from alarmIntent makes each
            // PendingIntent distinct; FLAG_UPDATE_CURRENT refreshes its extras.
            val operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            if (interval > 0) {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, operation)
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, operation)
            }
        }
        gsdkLog().i(TAG, "local notification $key scheduled ${times.size}x, interval $interval")
        callback?.onSuccess(key)
    }

    private fun cancel(context: Context, key: String) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // An unknown key reads a count of 0 and cancels nothing. FLAG_NO_CREATE returns null
        // instead of creating a PendingIntent when no match exists, so missing indices are
        // skipped; a found one has both its alarm and itself cancelled.
        repeat(store(context).getInt(key, 0)) { index ->
            PendingIntent.getBroadcast(context, 0, alarmIntent(context, key, index), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE)
                ?.let { alarmManager.cancel(it); it.cancel() }
        }
        // The record goes even when no alarm was found.
        forget(context, key)
    }

    /**
     * Brackets the body with enter and exit reports that carry the method name and its parameter
     * type names; ret names the return type and is "void" unless given.
     */
    private inline fun <T> monitored(method: String, params: Array<String>, ret: String = "void", body: () -> T): T {
        moduleApiMonitor.onApiEnter(MODULE, IFACE, IMPL, method, params, ret)
        val result = body()
        moduleApiMonitor.onApiExit(MODULE, IFACE, IMPL, method, params, ret)
        return result
    }

    /** Log line sink: IntransitActivity calls [i] with a tag and a message. */
    fun interface Logger {
        fun i(tag: String, msg: String)
    }

    companion object {
        private const val TAG = "PushService"
        /**
         * MODULE, IFACE and IMPL identify this service to the monitor on every call.
         */
        private const val MODULE = "push:impl:DEFAULT"
        private const val IFACE = "com.bytedance.ttgame.module.push.api.IPushService"
        private const val IMPL = "com.bytedance.ttgame.module.push.PushService"
        private const val STRING = "java.lang.String"
        private const val CALENDAR = "java.util.Calendar"
        private const val PUSH_INFO = "com.bytedance.ttgame.module.push.api.PushInfo"
        private const val LOCAL_CALLBACK = "com.bytedance.ttgame.module.push.api.ILocalPushCallback"
        /**
         * LOCAL_KEYS maps each key to its alarm count. Because the switch lives apart in SETTINGS,
         * removeAllLocalNotification, which walks every LOCAL_KEYS entry, never meets it.
         */
        private const val LOCAL_KEYS = "gsdk_push_local_notifications"
        private const val SETTINGS = "gsdk_push_settings"
        private const val KEY_ENABLED = "notification_enabled"
        internal const val EXTRA_KEY = "local_push_key"
        internal const val EXTRA_TITLE = "local_push_title"
        internal const val EXTRA_TEXT = "local_push_text"
        internal const val EXTRA_LAST = "local_push_last"

        /** Set by setUseDefaultPushCallback: a push click then runs the default callback alone. */
        @JvmStatic
        var isClose = false

        private val logger = Logger { tag, msg -> Log.i(tag, msg) }
        /**
         * Falls back to Log.i when no IGLogService is registered.
         */
        private val gsdkLogger = Logger { tag, msg -> ModuleManager.getService(IGLogService::class.java)?.d(tag, msg) ?: Log.i(tag, msg) }

        @JvmStatic
        fun log(): Logger = logger

        /** Goes to the SDK's log service when it is there. */
        @JvmStatic
        fun gsdkLog(): Logger = gsdkLogger

        /**
         * Keys are the UUIDs from schedule, and the values are their alarm counts.
         */
        private fun store(context: Context) = context.getSharedPreferences(LOCAL_KEYS, Context.MODE_PRIVATE)

        /**
         * Called by cancel and by LocalPushReceiver on the last firing of a series.
         */
        internal fun forget(context: Context, key: String) = store(context).edit().remove(key).apply()

        /** The app's own switch, set by enableNotification (on unless turned off). */
        internal fun isSwitchOn(context: Context) = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, true)

        /**
         * Android versions before N have no areNotificationsEnabled, so they count as allowed.
         */
        private fun systemEnabled(context: Context) =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.N || (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).areNotificationsEnabled()

        /** One broadcast per firing; the data uri tells the alarms of one key apart. */
        private fun alarmIntent(context: Context, key: String, index: Int) =
            Intent(context, LocalPushReceiver::class.java).setData(Uri.parse("gsdk-local-push://$key/$index")).putExtra(EXTRA_KEY, key)
    }
}
