/*
 * Follows one object through a weak reference and decides when it has survived enough garbage
 * collections to count as leaked. A weak reference to a fresh sentinel object serves as a GC
 * probe: each checkLeak that finds it cleared logs the time and replaces it. After three such
 * collections with the target still alive, the record times out once timeout ms have passed since
 * the first. The scheduler then hands it to the repairer.
 */
package com.bytedance.common.jato.memory.LeakRepair;

import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;

public class LeakRecord<T> {
    private static final int MAX_GC_CHECKS = 3;
    private long[] gcCheckTimes = new long[MAX_GC_CHECKS];

    private String className;
    private WeakReference<T> target;
    private WeakReference<Object> sentinel;
    private String label;
    private int gcCheckCount = 0;
    private boolean repaired = false;
    private boolean timedOut = false;
    private long timeout = 0;

    public LeakRecord(T target) {
        label = "Unknown";
        className = target.getClass().getName();
        this.target = new WeakReference<>(target);
        sentinel = new WeakReference<>(new Object());
    }

    public String getClassName() {
        return className;
    }

    public WeakReference<T> getTarget() {
        return this.target;
    }

    private boolean isSentinelCleared() {
        return sentinel.get() == null;
    }

    public boolean isTargetCleared() {
        return target.get() == null;
    }

    public boolean isRepaired() {
        return repaired;
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void markRepaired() {
        repaired = true;
    }

    /**
     * Counts at most one collection per call. Example with timeout 60000 and collections seen at
     * 1000, 5000 and 9000: a call at 50000 changes nothing, while a call at 61000 sets timedOut,
     * since 61000-1000 >= 60000.
     */
    public void checkLeak() {
        if (timedOut || repaired || isTargetCleared()) {
            return;
        }
        if (gcCheckCount < MAX_GC_CHECKS) {
            if (isSentinelCleared()) {
                gcCheckTimes[gcCheckCount] = SystemClock.uptimeMillis();
                gcCheckCount += 1;
                // A fresh sentinel lets the next collection be counted separately.
                sentinel = new WeakReference<>(new Object());
                if (LeakRepairer.debugEnabled) {
                    Log.d(LeakRepairer.LOG_TAG, String.format("reference reclaimed by GC, obj:%s maybe leaked. %s", label, gcCheckCount));
                }
            }
        } else {
            if (SystemClock.uptimeMillis() - gcCheckTimes[0] >= timeout) {
                timedOut = true;
            }
        }
    }

    public void setTimeout(long timeoutInterval) {
        timeout = timeoutInterval;
    }

}
