/*
 * Registering happens inside the constructor on the application context, so creating one instance
 * is enough to start listening. Each matching broadcast writes the current debug dump to logcat at
 * error level, under the leak repairer's tag.
 */
package com.bytedance.common.jato.memory.LeakRepair.debug;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.bytedance.common.jato.memory.LeakRepair.LeakReclaimManager;
import com.bytedance.common.jato.memory.LeakRepair.LeakRepairer;

/**
 * Registers itself and logs the leak repair's debug info on each broadcast of ACTION_DUMP.
 */
public class LeakDebugReceiver extends BroadcastReceiver {
    public static final String ACTION_DUMP = "com.bytedance.common.jato.LEAK_DEBUG_DUMP";

    public LeakDebugReceiver(Application application) {
        IntentFilter filter = new IntentFilter(ACTION_DUMP);
        // From API 33 on, a runtime receiver must declare whether other apps may reach it; this
        // one is exported, so broadcasts sent from outside the app trigger the dump.
        if (Build.VERSION.SDK_INT >= 33) {
            application.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            application.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The shared debug info is read when each broadcast arrives, so the log shows the counts
        // as they stand at that moment.
        Log.e(LeakRepairer.LOG_TAG, LeakReclaimManager.getInstance().getDebugInfo().dump());
    }
}
