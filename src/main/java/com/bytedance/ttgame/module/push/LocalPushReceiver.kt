/*
 * Turns one alarm broadcast from PushService into a shown notification. It reads the key, texts
 * and push extras from the intent and posts them under the key as tag. The tap intent carries the
 * push url and extra on to IntransitActivity.
 */
package com.bytedance.ttgame.module.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * Posts a local notification when its alarm fires (unless the app's switch is off). Tapping it
 * opens IntransitActivity with the push extras, which hands them to the push callbacks.
 */
class LocalPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without the key is not one of PushService's alarms, so it is dropped.
        val key = intent.getStringExtra(PushService.EXTRA_KEY) ?: return
        // Runs before the switch check, so the last firing of a one-shot series clears its stored
        // record even while notifications are switched off.
        if (intent.getBooleanExtra(PushService.EXTRA_LAST, false)) {
            PushService.forget(context, key)
        }
        PushService.gsdkLog().i(TAG, "local notification $key fired")
        if (!PushService.isSwitchOn(context)) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val open = Intent(context, IntransitActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("push_url", intent.getStringExtra("push_url"))
            .putExtra("message_extra", intent.getStringExtra("message_extra"))
        // Since Android O a notification needs a channel, and creating one whose id already exists
        // adds no second channel.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, context.getString(R.string.gsdk_push_channel_name), NotificationManager.IMPORTANCE_DEFAULT))
            Notification.Builder(context, CHANNEL_ID)
        } else {
            Notification.Builder(context)
        }
        // An app icon id of 0 means no icon, so the system info icon stands in. The tap intents of
        // all keys are otherwise equal, so the request code key.hashCode() keeps them apart and
        // FLAG_UPDATE_CURRENT cannot overwrite one key's extras with another's.
        val notification = builder
            .setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.ic_dialog_info)
            .setContentTitle(intent.getStringExtra(PushService.EXTRA_TITLE))
            .setContentText(intent.getStringExtra(PushService.EXTRA_TEXT))
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, key.hashCode(), open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
        // Tag key with id 0: a daily repeat replaces yesterday's notification, if it is still
        // shown, instead of adding another.
        manager.notify(key, 0, notification)
    }

    companion object {
        private const val TAG = "LocalPushReceiver"
        private const val CHANNEL_ID = "gsdk_push_local"
    }
}
