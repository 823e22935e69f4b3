package com.bytedance.common.jato.memory.leakwatcher.autofix;

import java.util.concurrent.TimeUnit;

/**
 * The {@link MemoryUsageChecker} returns whether a fix should be run based on
 * the time since the last fix and the current memory usage of the runtime, commonly
 * the {@link java.lang.Runtime}.
 */
public class MemoryUsageChecker implements FixGate {
    /**
     * The gate opens only when used heap is at least 95% of maxMemory.
     */
    private final static float DEFAULT_THRESHOLD = 0.95f;

    private final static long DEFAULT_MIN_INTERVAL = TimeUnit.MINUTES.toMillis(3);

    private final float threshold;

    private final long minIntervalMillis;

    public MemoryUsageChecker() {
        this(DEFAULT_THRESHOLD, DEFAULT_MIN_INTERVAL);
    }

    public MemoryUsageChecker(float threshold, long minIntervalInMillis) {
        this.threshold = threshold;
        this.minIntervalMillis = minIntervalInMillis;
    }

    @Override
    public boolean isReady(long intervalSinceLastCut) {
        // Don't fix leaks too frequently
        if (intervalSinceLastCut < minIntervalMillis) return false;

        // Check memory usage
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        // Example: maxMemory 512 MB and threshold 0.95 means used memory must reach about 486 MB.
        // Used memory is totalMemory minus freeMemory.
        if (usedMemory < maxMemory * threshold) return false;

        return true;
    }
}
