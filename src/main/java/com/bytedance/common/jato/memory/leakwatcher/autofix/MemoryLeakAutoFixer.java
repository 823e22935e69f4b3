/*
 * Runs leak fixes in the background when GC events arrive and a gate allows it. start launches the
 * leak watcher and registers with the hub. On each GC event the gate gets the time since the last
 * fix; when it passes, a task on the executor collects leaked records and hands them to the
 * reporter. One process-wide instance comes either from getInstance with defaults or from a single
 * init call with a configured Builder. lastFixTime is shared between the event thread and the
 * executor thread.
 */
package com.bytedance.common.jato.memory.leakwatcher.autofix;

import android.app.Application;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import com.bytedance.common.jato.memory.LeakWatcherHub;
import com.bytedance.common.jato.memory.leakwatcher.LeakWatcher;
import com.bytedance.common.jato.memory.leakwatcher.LeakedObjectRecord;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class MemoryLeakAutoFixer implements LeakWatcherHub.MemoryEventListener {
    private static final String TAG = "MemoryLeakAutoFixer";

    /**
     * Written only under the class lock; volatile lets the unlocked first check in getInstance see
     * a fully built instance.
     */
    private static volatile MemoryLeakAutoFixer instance;

    /**
     * Set only by init, so a second successful init throws; getInstance never sets it.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static MemoryLeakAutoFixer getInstance() {
        if (instance == null) {
            synchronized (MemoryLeakAutoFixer.class) {
                if (instance == null) {
                    instance = new Builder().build();
                }
            }
        }
        return instance;
    }

    /**
     * If getInstance already built a default instance, this builder is ignored, initialized stays
     * false, and the existing instance is returned.
     */
    public synchronized static MemoryLeakAutoFixer init(Builder builder) {
        if (initialized.get()) {
            throw new IllegalStateException(
                    "MemoryLeakAutoFixer already initialized. getInstance() should be used to access the instance.");
        }

        if (instance == null) {
            instance = builder.build();
            initialized.set(true);
        }
        return instance;
    }

    private final FixGate gate;

    private final LeakReporter reporter;

    /**
     * Elapsed-realtime stamp of the latest fix start. It starts at 0, so the first interval is the
     * whole time since boot.
     */
    private final AtomicLong lastFixTime = new AtomicLong(0);

    private final Executor executor;

    private final LeakWatcher leakWatcher;

    private final LeakWatcherHub memoryHub;

    private final boolean cutReferences;

    private final boolean reportLeaks;

    private MemoryLeakAutoFixer(FixGate gate, LeakReporter reporter, Executor executor) {
        this(gate, reporter, true, true, executor);
    }

    private MemoryLeakAutoFixer(FixGate gate, LeakReporter reporter,
                                boolean cutReferences, boolean reportLeaks, Executor executor) {
        this.gate = gate;
        this.reporter = reporter;
        this.cutReferences = cutReferences;
        this.reportLeaks = reportLeaks;
        this.executor = executor;

        this.leakWatcher = LeakWatcher.getInstance();
        this.memoryHub = LeakWatcherHub.getInstance();
    }

    /**
     * GC events cannot trigger fixes until this registers the listener; the two builder flags go
     * only to the watcher.
     */
    public void start(Application application) {
        leakWatcher.start(application, cutReferences, reportLeaks);
        memoryHub.register(this);
    }

    @Override
    public void onGcEvent(long heapFree, long total, long dirty) {
        checkAndReport();
    }

    private void checkAndReport() {
        // With the builder default of 3 minutes, an event 100 s after the last fix gives 100000
        // ms, below 180000, so the gate refuses without reading memory.
        long intervalSinceLastFix = SystemClock.elapsedRealtime() - lastFixTime.get();
        if (gate.isReady(intervalSinceLastFix)) {
            // Runs on the GC event thread. The gate check is cheap, and collecting and cutting go
            // to the executor. The fix time is taken now, so events before the fix starts wait too.
            lastFixTime.set(SystemClock.elapsedRealtime());
            executor.execute(this::reportLeaks);
        }
    }

    /**
     * Stamps the time again when the task really starts, so queued and manual runs also reset the
     * interval. An empty collection is only logged. Exceptions are logged, not rethrown, and the
     * reporter's result is ignored.
     */
    private void reportLeaks() {
        lastFixTime.set(SystemClock.elapsedRealtime());
        try {
            List<LeakedObjectRecord> leaks = leakWatcher.collectLeakedObjects();
            if (leaks.size() == 0) {
                Log.d(TAG, "No leaking objects to report");
                return;
            }

            reporter.report(leaks);
        } catch (Exception e) {
            Log.e(TAG, "Error generating leak report", e);
        }
    }

    /**
     * Skips the gate but still runs on the executor and resets lastFixTime, which delays the next
     * gate-driven fix.
     */
    public void reportNow() {
        executor.execute(this::reportLeaks);
    }

    /**
     * Only unregisters from the hub, so GC events stop triggering checks; reportNow can still
     * queue runs.
     */
    public void stop() {
        memoryHub.unregister(this);
    }

    /**
     * The threshold, interval, count, age and collectAll settings only feed the default gate and
     * reporter made in build, so they have no effect once a custom gate or reporter is set.
     */
    public static class Builder {
        private FixGate gate = null;

        private LeakReporter reporter = null;

        private Executor executor = null;

        private boolean cutReferences = true;

        private boolean reportLeaks = true;

        /**
         * With a 512 MB max heap, 0.9 means a fix needs at least 460.8 MB in use.
         */
        private float memoryThreshold = 0.9f;

        private long minIntervalMillis = DateUtils.MINUTE_IN_MILLIS * 3;

        private int minLeakCount = 5;

        /**
         * 300000 ms; the default cutter skips records younger than this.
         */
        private int minAgeMillis = 1000 * 60 * 5;

        /**
         * True makes the default cutter take every old-enough live object, not only same-class
         * duplicates.
         */
        private boolean collectAll = true;

        public Builder setGate(FixGate gate) {
            this.gate = gate;
            return this;
        }

        public Builder setReporter(LeakReporter reporter) {
            this.reporter = reporter;
            return this;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder setCutReferences(boolean cutReferences) {
            this.cutReferences = cutReferences;
            return this;
        }

        public Builder setReportLeaks(boolean reportLeaks) {
            this.reportLeaks = reportLeaks;
            return this;
        }

        public Builder setMemoryThreshold(float memoryThreshold) {
            this.memoryThreshold = memoryThreshold;
            return this;
        }

        public Builder setMinIntervalMillis(long minIntervalMillis) {
            this.minIntervalMillis = minIntervalMillis;
            return this;
        }

        public Builder setMinLeakCount(int minLeakCount) {
            this.minLeakCount = minLeakCount;
            return this;
        }

        public Builder setMinAgeMillis(int minAgeMillis) {
            this.minAgeMillis = minAgeMillis;
            return this;
        }

        public Builder setCollectAll(boolean collectAll) {
            this.collectAll = collectAll;
            return this;
        }

        private MemoryLeakAutoFixer build() {
            if (gate == null) {
                gate = new MemoryUsageChecker(memoryThreshold, minIntervalMillis);
            }

            if (reporter == null) {
                reporter = new DuplicateLeakCutter(minLeakCount, minAgeMillis, collectAll);
            }

            if (executor == null) {
                // A single worker thread, so report tasks run one after another and never overlap.
                executor = Executors.newSingleThreadExecutor(Builder::newThread);
            }

            return new MemoryLeakAutoFixer(gate, reporter, cutReferences, reportLeaks, executor);
        }

        private static Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "MemLeakFix");

            // Run the fixer with normal priority.
            thread.setPriority(Thread.NORM_PRIORITY);

            return thread;
        }
    }
}
