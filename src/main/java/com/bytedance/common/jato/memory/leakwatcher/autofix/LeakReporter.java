/*
 * Takes collected leak records, handles them, and returns whether handling succeeded.
 */
package com.bytedance.common.jato.memory.leakwatcher.autofix;

import com.bytedance.common.jato.memory.leakwatcher.LeakedObjectRecord;

import java.util.List;

public interface LeakReporter {
    boolean report(List<LeakedObjectRecord> leaks);
}
