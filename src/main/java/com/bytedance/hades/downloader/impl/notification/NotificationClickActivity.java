/*
 * Activity with no screen of its own: it asks the package manager for the app's launch intent,
 * starts it in a new task when there is one, and finishes at once.
 */
package com.bytedance.hades.downloader.impl.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a tap on a download notification: brings the app to the front and closes.
 */
public class NotificationClickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // A package without a launch activity gives null here, and then nothing is started.
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launch);
        }
        // Runs whether or not a launch intent was found, so this activity never stays on screen.
        finish();
    }
}
