/*
 * Runs a leak check over the shared record list. It drops records whose target is gone or that are
 * already repaired, and moves timed-out records to a local batch. That batch is repaired on the
 * main thread the next time the main message queue goes idle.
 */
package com.bytedance.common.jato.memory.LeakRepair;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LeakRepairScheduler {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final LeakRepairer repairer = new LeakRepairer();

    public static LeakRepairer getRepairer() {
        return repairer;
    }

    /**
     * The list must allow removal during iteration; the manager's copy-on-write list does, and a
     * plain ArrayList would throw ConcurrentModificationException. Records that are neither
     * cleared nor timed out stay for the next call.
     */
    public static void scheduleRepair(List<LeakRecord> records) {
        List<LeakRecord> pending = new ArrayList<>();
        for (LeakRecord record : records) {
            record.checkLeak();
            if (record.isTargetCleared() || record.isRepaired()) {
                records.remove(record);
            } else if (record.isTimedOut()) {
                pending.add(record);
                records.remove(record);
                if (LeakRepairer.debugEnabled) {
                    Log.d(LeakRepairer.LOG_TAG, "checkAndFixLeakedRefWatchers " +
                            "isTargetLeak:" + record.getTarget().get());
                }
            }
        }

        // Posting to the main looper lets this be called from any thread; inside run,
        // Looper.myQueue is the main queue.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                postIdleRepair(pending);
            }
        });
    }

    private static void postIdleRepair(final List<LeakRecord> list) {
        MessageQueue queue = Looper.myQueue();
        queue.addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                for (LeakRecord record : list) {
                    try {
                        repairer.repair(record);
                    } catch (Throwable throwable) {
                        Log.e(LeakRepairer.LOG_TAG, "reparir Failed: " + throwable.getMessage());
                        record.markRepaired();
                    }
                }
                // Returning false unregisters the idle handler after this single pass.
                return false;
            }
        });
    }
}
