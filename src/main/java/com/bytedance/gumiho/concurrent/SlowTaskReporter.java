/*
 * One shared instance writes each slow main-thread task to logcat as a warning, giving its type,
 * its cost and its description.
 */
package com.bytedance.gumiho.concurrent;

import android.util.Log;

/**
 * Receives the main-thread tasks that ran longer than MainThreadExecutor's threshold.
 */
public final class SlowTaskReporter {
    public static final SlowTaskReporter INSTANCE = new SlowTaskReporter();

    private SlowTaskReporter() {
    }

    public void reportSlowTask(long cost, String task, int type) {
        Log.w("GumihoScheduler", "slow task, type " + type + ", cost " + cost + ": " + task);
    }
}
