/*
 * Checks MainThreadExecutor's kinds: type 3 posts to the main looper, type 4 runs only once that
 * looper is idle, and other types are refused at create. It also checks that only tasks whose run
 * takes more than 50 ms are logged under "GumihoScheduler".
 */
package com.bytedance.gumiho.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainThreadExecutorTest {

    @Test
    public void typeThreeRunsOnMainLooperAndTypeFourWhenIdle() {
        List<String> ran = new ArrayList<>();
        // The idle task is submitted first yet runs after the posted one, since it waits until the
        // queue is empty; both run on the main looper.
        MainThreadExecutor.create(4).execute(() -> ran.add("idle:" + (Looper.myLooper() == Looper.getMainLooper())));
        MainThreadExecutor.create(3).execute(() -> ran.add("post:" + (Looper.myLooper() == Looper.getMainLooper())));
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("post:true", "idle:true"), ran);
    }

    @Test
    public void otherTypesAreRefused() {
        assertThrows(UnsupportedOperationException.class, () -> MainThreadExecutor.create(2));
    }

    @Test
    public void onlyTasksOverTheThresholdReachTheReporter() {
        MainThreadExecutor executor = MainThreadExecutor.create(3);
        // 50 ms is not logged and 51 ms is, so a task is reported only when its cost is strictly
        // above 50 ms.
        executor.execute(new Named("fast", 50));
        executor.execute(new Named("slow", 51));
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GumihoScheduler");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg.contains("slow"));
    }

    private static class Named implements Runnable {
        private final String name;
        private final long costMs;

        Named(String name, long costMs) {
            this.name = name;
            this.costMs = costMs;
        }

        @Override
        public void run() {
            // Moves the shadow clock forward by costMs, so the executor measures exactly that cost
            // for this task.
            SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + costMs);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
