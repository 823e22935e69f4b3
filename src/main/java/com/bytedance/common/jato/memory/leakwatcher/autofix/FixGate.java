/*
 * Says from the time since the last fix whether a fix may run.
 */
package com.bytedance.common.jato.memory.leakwatcher.autofix;

public interface FixGate {
    boolean isReady(long elapsedTimeSinceLastFix);
}
