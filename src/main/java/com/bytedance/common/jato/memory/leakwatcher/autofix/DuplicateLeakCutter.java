package com.bytedance.common.jato.memory.leakwatcher.autofix;

import android.os.SystemClock;

import com.bytedance.common.jato.memory.HeapReferenceCutter;
import com.bytedance.common.jato.memory.leakwatcher.LeakedObjectRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * {@link DuplicateLeakCutter} takes a collection of {@link LeakedObjectRecord}s and cuts the heap
 * references of leaked objects that are old enough (which is configurable), once enough of them
 * have been collected.
 * <p>
 * Unless all objects are collected, an object is only collected when another alive leaked object
 * of the same class with a different key has been seen before.
 */
public class DuplicateLeakCutter implements LeakReporter {
    /**
     * Fewer alive leaks than this in one report means nothing is cut and report returns false.
     */
    private final static int DEFAULT_MIN_COUNT = 5;

    /**
     * Three minutes, that is 180000 ms; an int holds it without overflow.
     */
    private final static int DEFAULT_MIN_AGE = (int) TimeUnit.MINUTES.toMillis(3);

    // Keeps one leaked object for each different class name. Key of the map is the object's class name.
    // Value of the map is the first leaked object that we found for the class.
    private final Map<String, LeakedObjectRecord> seen = new HashMap<>();

    // References are only cut when at least minCount leaked objects have been collected.
    // The default value is 5.
    private final int minCount;

    // Duplicate leaked objects have a minimum age. All leaked objects whose age equal or higher
    // than this value will be collect. Unit: milliseconds. The default value is 3 minutes.
    private final int minAge;

    // Whether we want to collect all types of leaked objects.
    private final boolean collectAll;

    /**
     * minAge is compared in milliseconds against SystemClock.elapsedRealtime(). When collectAll is
     * true, the seen map is never read or written.
     */
    public DuplicateLeakCutter(int minCount, int minAge, boolean collectAll) {
        this.minCount = minCount;
        this.minAge = minAge;
        this.collectAll = collectAll;
    }

    public DuplicateLeakCutter() {
        this(DEFAULT_MIN_COUNT, DEFAULT_MIN_AGE, false);
    }

    /**
     * Synchronized on this, so concurrent calls run their scans and cuts one at a time. Returns
     * true only when a cut was made and threw no exception.
     */
    @Override
    public boolean report(List<LeakedObjectRecord> leaks) {
        final List<Object> olds = new ArrayList<>(); // the old leaked object records
        final List<Object> news = new ArrayList<>(); // the new leaked object records

        synchronized (this) {
            // Runs before the scan, so a cleared first record is dropped and does not keep its
            // class slot.
            pruneCollected();

            for (LeakedObjectRecord record : leaks) {
                // Leaked objects that are younger than minimum age will be ignored
                if (SystemClock.elapsedRealtime() - record.getCreatedAt() < minAge) continue;

                // get the objects that are still alive
                Object leaked = record.get();
                if (leaked == null) continue;

                // for every leaked object(alive) we find:
                if (collectAll) {
                    // when collecting all, we collect this object; otherwise we check whether
                    // an object of the same class has been seen before
                    news.add(leaked);
                } else {
                    // Duplicates are grouped by exact runtime class name, so subclasses count as
                    // separate classes.
                    String className = leaked.getClass().getName();
                    LeakedObjectRecord old = seen.get(className);

                    // The first alive leak of a class is only remembered and is never cut in this
                    // pass.
                    if (old == null) {
                        // we only put the first leaked object of given class into the cache
                        seen.put(className, record);
                    } else {
                        Object oldLeaked = old.get();
                        if (oldLeaked == null) {
                            // if the first object of that class is collected, we put the new object
                            //  as the first object to cache
                            seen.put(className, record);
                        } else {
                            // The key test skips the record that is itself the remembered one, and
                            // the identity test skips the same object reached through another
                            // record.
                            if (!record.getKey().equals(old.getKey()) && oldLeaked != leaked) {
                                // if record of old leaked object and record of new leaked object with
                                // same class name is not identical we collect the objects
                                news.add(leaked);
                                // One old object is added per duplicate, so olds can hold the same
                                // object several times.
                                olds.add(oldLeaked);
                            }
                        }
                    }
                }
            }

            // Example: minCount 5 with four duplicates found means no cut. Those duplicates are
            // not remembered, so they must be found again next time.
            if (news.size() >= minCount) {
                try {
                    if(olds.isEmpty()) {
                        HeapReferenceCutter.cutReferences(news.toArray());
                    }else {
                        HeapReferenceCutter.cutReferencesWithOld(news.toArray(), olds.toArray());
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Removes entries whose referent has been cleared, so the map does not keep dead records. Must
     * be called while holding the lock on this.
     */
    private void pruneCollected() {
        Iterator<Map.Entry<String, LeakedObjectRecord>> iterator = seen.entrySet().iterator();
        while (iterator.hasNext()) {
            LeakedObjectRecord record = iterator.next().getValue();
            if (record.get() == null) {
                iterator.remove();
            }
        }
    }
}
