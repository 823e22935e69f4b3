/*
 * Extends WeakReference, so the record is itself the weak handle: get returns the object until the
 * GC clears it, then null. createdAt comes from elapsedRealtime, which keeps counting through deep
 * sleep, so a record's age stays correct across sleep.
 */
package com.bytedance.common.jato.memory.leakwatcher;

import android.os.SystemClock;

import java.lang.ref.WeakReference;

/**
 * A weakly held object that should have been collected, with a unique key and the time it was
 * expected to go.
 */
public class LeakedObjectRecord extends WeakReference<Object> {
    private final String key;
    private final long createdAt;

    public LeakedObjectRecord(Object referent, String key) {
        super(referent);
        this.key = key;
        this.createdAt = SystemClock.elapsedRealtime();
    }

    public String getKey() {
        return key;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
