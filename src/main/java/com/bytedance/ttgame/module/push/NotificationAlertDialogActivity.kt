/*
 * Shows a full-screen custom dialog that asks the user to allow notifications, and reports that
 * the popup was shown. The confirm and cancel buttons each report which one was clicked. Both
 * close the dialog with a fade animation and pass the view to SensorsDataAutoTrackHelper. Only
 * confirm also reports a permission request and asks NotificationPermissionHelper to request the
 * permission.
 */
package com.bytedance.ttgame.module.push

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import gsdk.impl.push.DEFAULT.NotificationPermissionHelper
import gsdk.impl.push.DEFAULT.NotificationPermissionReporter
import gsdk.impl.push.DEFAULT.PermissionRequestSource
import gsdk.impl.push.DEFAULT.PopupClickType
import gsdk.impl.push.DEFAULT.PopupShowScene

class NotificationAlertDialogActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notification_permission_alert_dialog)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        findViewById<TextView>(R.id.btn_confirm).setOnClickListener { onConfirmClicked(it) }
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener { onCancelClicked(it) }

        // This runs on every onCreate, so a recreated activity reports the popup again with the
        // CUSTOM_NON_FIRST_RUN scene.
        NotificationPermissionReporter.reportPopupShow(PopupShowScene.CUSTOM_NON_FIRST_RUN);
    }

    private fun onConfirmClicked(v: View) {
        NotificationPermissionReporter.reportPopupClick(PopupClickType.CONFIRM)
        NotificationPermissionReporter.reportPermissionRequest(PermissionRequestSource.POPUP_CONFIRM);
        // The permission request is reported and started before finish, while this activity is
        // still alive.
        NotificationPermissionHelper.requestNotificationPermission()
        finish()
        // This is called right after finish so the closing transition uses the fade animations
        // instead of the default ones.
        overridePendingTransition(R.anim.push_fade_in, R.anim.push_fade_out)
        // The click is passed to the tracker last, after the dialog has already been asked to
        // finish.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun onCancelClicked(v: View) {
        NotificationPermissionReporter.reportPopupClick(PopupClickType.CANCEL)
        finish()
        overridePendingTransition(R.anim.push_fade_in, R.anim.push_fade_out)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
