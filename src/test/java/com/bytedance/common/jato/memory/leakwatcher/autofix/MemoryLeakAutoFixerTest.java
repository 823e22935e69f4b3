/*
 * Checks that MemoryLeakAutoFixer, started on the application, reports destroyed but still
 * referenced activities after a GC, and that a DuplicateLeakCutter clears fields of the repeat
 * leaks. It also checks the ready rule of MemoryUsageChecker. The builder wires a gate that always
 * opens, a reporter that accepts only the first report with at least three leaks and hands it to
 * the cutter, and an executor that runs work on the calling thread. The latch lets the test wait
 * for that one report.
 */
package com.bytedance.common.jato.memory.leakwatcher.autofix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.common.jato.memory.leakwatcher.LeakedObjectRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MemoryLeakAutoFixerTest {

    public static class LeakyActivity extends Activity {
        /**
         * Set in onCreate, so a non-null value after destroy shows the cutter left this instance
         * alone.
         */
        Object cache;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            cache = new Object();
        }
    }

    @Test
    public void gcEventCollectsLeakedActivitiesAndTheCutterClearsTheirReferences() throws Exception {
        List<LeakedObjectRecord> reported = new ArrayList<>();
        CountDownLatch gcReport = new CountDownLatch(1);
        DuplicateLeakCutter cutter = new DuplicateLeakCutter(2, 0, false);
        MemoryLeakAutoFixer fixer = MemoryLeakAutoFixer.init(new MemoryLeakAutoFixer.Builder()
                .setGate(sinceLastFix -> true)
                .setReporter(leaks -> {
                    // Smaller lists can arrive before all three activities are found, and later
                    // reports come after the latch has reached 0; both return false, so only one
                    // list is recorded.
                    if (leaks.size() < 3 || gcReport.getCount() == 0) {
                        return false;
                    }
                    reported.addAll(leaks);
                    boolean cut = cutter.report(leaks);
                    gcReport.countDown();
                    return cut;
                })
                .setExecutor(Runnable::run));
        fixer.start(RuntimeEnvironment.getApplication());

        List<LeakyActivity> leaked = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // setup().destroy() runs the full lifecycle; the list keeps each destroyed activity
            // reachable, which is what makes it a leak.
            leaked.add(Robolectric.buildActivity(LeakyActivity.class).setup().destroy().get());
        }
        System.gc();
        // Waits up to 10 seconds for the report that the GC triggers.
        assertTrue(gcReport.await(10, TimeUnit.SECONDS));
        fixer.stop();
        assertEquals(3, reported.size());
        // The first leak of the class is kept as the old one; the two duplicates reach the cutter.
        assertNull(leaked.get(1).cache);
        assertNull(leaked.get(2).cache);
        assertSame(leaked.get(0), reported.get(0).get());
    }

    @Test
    public void usageCheckerWaitsForTheIntervalAndTheThreshold() {
        // A second argument of 100 is met at 100 but not at 99, and a first argument of 1.1f is
        // never ready, even at 0 with a second argument of 0.
        assertTrue(new MemoryUsageChecker(0f, 100).isReady(100));
        assertEquals(false, new MemoryUsageChecker(0f, 100).isReady(99));
        assertEquals(false, new MemoryUsageChecker(1.1f, 0).isReady(0));
    }
}
