/*
 * Checks ThreadSuspendHelper's thread listing, stats and suspend/resume results on a parked thread
 * named "HeapTaskDaemon". It then checks that ThreadSuspendScheduler holds that thread suspended
 * for the given time. The helper thread parks on a latch until the finally block, and the
 * scheduler's work runs on a "thread_suspend_interval" HandlerThread that the test idles by hand
 * after each clock move. Call order matters, because each suspend or resume result depends on the
 * state the previous call left.
 */
package com.bytedance.common.jato.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ThreadSuspendTest {

    @Test
    public void schedulerSuspendsHeapTaskDaemonForTheGivenTime() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch end = new CountDownLatch(1);
        Thread daemon = new Thread(() -> {
            started.countDown();
            try {
                end.await();
            } catch (InterruptedException ignored) {
            }
        }, "HeapTaskDaemon");
        daemon.start();
        started.await();
        try {
            assertTrue(Arrays.stream(ThreadSuspendHelper.getAllThreadInfo(true))
                    .anyMatch(info -> info.getThreadName().equals("HeapTaskDaemon") && info.getTid() > 0));
            // Four stats entries for the calling thread.
            assertEquals(4, ThreadSuspendHelper.getThreadStats(Thread.currentThread()).length);
            // Suspending an already suspended daemon and resuming a running one both return false,
            // as the four results here show.
            assertTrue(ThreadSuspendHelper.suspendThread(daemon));
            assertFalse(ThreadSuspendHelper.suspendHeapTaskDaemon());
            assertTrue(ThreadSuspendHelper.resumeThread(daemon));
            assertFalse(ThreadSuspendHelper.resumeThread(daemon));

            ThreadSuspendScheduler.getInstance().scheduleSuspend(100);
            // Found after scheduleSuspend; its looper is idled by hand.
            HandlerThread worker = findThread("thread_suspend_interval");
            shadowOf(worker.getLooper()).idle();
            // Returns false, as it did earlier for an already suspended daemon: the scheduler
            // holds the daemon until its 100 ms pass.
            assertFalse(ThreadSuspendHelper.suspendHeapTaskDaemon());
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            shadowOf(worker.getLooper()).idle();
            // After 100 ms and another idle, the daemon can be suspended again, so the scheduler
            // has resumed it; the resume then leaves it running.
            assertTrue(ThreadSuspendHelper.suspendHeapTaskDaemon());
            assertTrue(ThreadSuspendHelper.resumeHeapTaskDaemon());
            // Called last, and its result is not checked.
            ThreadSuspendTimeout.setSuspendTimeoutInSeconds(5);
        } finally {
            end.countDown();
        }
    }

    /**
     * Returns the first live thread with this name; throws an AssertionError if there is none, and
     * a ClassCastException if it is not a HandlerThread.
     */
    private static HandlerThread findThread(String name) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(name)) {
                return (HandlerThread) thread;
            }
        }
        throw new AssertionError(name);
    }
}
