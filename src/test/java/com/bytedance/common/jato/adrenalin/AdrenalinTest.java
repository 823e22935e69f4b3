/*
 * Checks that an Adrenalin session raises the thread named "RenderThread" to priority -20 and
 * gives it back as 0 when the session times out, is stopped early, or overlaps another session. A
 * parked helper thread carries that name so that tidOf can find its kernel tid in /proc. After
 * each step the test moves the Robolectric clock and idles the "adrenalin" worker loopers through
 * idleWorkers, because timed work only runs when such a looper is idled. The clock advances and
 * assertions must stay in this order, since each step builds on the time already elapsed.
 */
package com.bytedance.common.jato.adrenalin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.HandlerThread;
import android.os.Process;

import com.bytedance.common.jato.JatoConfig;
import com.bytedance.common.jato.JatoXL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AdrenalinTest {

    @Test
    public void sessionRaisesRenderThreadUntilItsTimedStop() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch end = new CountDownLatch(1);
        // Parks on end until the finally block, so the thread and its /proc entry live through
        // every assertion; started makes sure it is running before tidOf searches.
        Thread renderThread = new Thread(() -> {
            started.countDown();
            try {
                end.await();
            } catch (InterruptedException ignored) {
            }
        }, "RenderThread");
        renderThread.start();
        started.await();
        try {
            Application app = RuntimeEnvironment.getApplication();
            JatoXL.init(app, new JatoConfig(true));
            // 1000 ms is the session length that startDefault uses below; the 60000 ms force-stop
            // delay lies beyond every clock advance in this test, which is at most 2600 ms at
            // once.
            Adrenalin adrenalin = Adrenalin.builder().setApplication(app).setDefaultDuration(1000)
                    .setForceStopDelay(60000).build();
            adrenalin.init();
            // tidOf throws an AssertionError naming the thread if no task matches.
            int tid = tidOf("RenderThread");

            adrenalin.startDefault();
            idleWorkers();
            assertEquals(-20, Process.getThreadPriority(tid));

            // Exactly the 1000 ms default duration, so the session's timed stop falls due on this
            // advance.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
            idleWorkers();
            assertEquals(0, Process.getThreadPriority(tid));

            // stop() keeps a session alive for its minimum duration (2000 ms from its start).
            adrenalin.start2(5000);
            idleWorkers();
            // stop() comes 500 ms into the session, before the 2000 ms minimum, so the priority
            // stays -20 until 500 + 1500 = 2000 ms have passed.
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            adrenalin.stop();
            idleWorkers();
            assertEquals(-20, Process.getThreadPriority(tid));
            ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
            idleWorkers();
            assertEquals(0, Process.getThreadPriority(tid));

            // Two overlapping sessions: the later stop finds the priority given back and keeps it.
            Adrenalin other = Adrenalin.builder().setApplication(app).setDefaultDuration(2600).build();
            other.init();
            adrenalin.startDefault();
            other.startDefault();
            idleWorkers();
            // 2600 ms passes the end of both the 1000 ms session and the 2600 ms session.
            ShadowSystemClock.advanceBy(Duration.ofMillis(2600));
            idleWorkers();
            assertEquals(0, Process.getThreadPriority(tid));
        } finally {
            end.countDown();
        }
    }

    /**
     * Idles the looper of every thread named "adrenalin", running all messages due at the current
     * shadow clock; the cast requires each such thread to be a HandlerThread.
     */
    private static void idleWorkers() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("adrenalin")) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }

    private static int tidOf(String name) throws Exception {
        // Each entry of /proc/self/task is named by a thread id and holds a comm file with that
        // thread's name.
        for (File task : new File("/proc/self/task").listFiles()) {
            String comm;
            try {
                comm = Files.readString(new File(task, "comm").toPath()).trim();
            } catch (IOException exited) {
                continue; // a thread of another test ended since the list was read
            }
            if (comm.equals(name)) {
                return Integer.parseInt(task.getName());
            }
        }
        throw new AssertionError(name);
    }
}
