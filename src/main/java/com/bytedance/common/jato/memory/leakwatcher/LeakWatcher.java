/*
 * start registers the lifecycle callbacks once, and from then on each destroyed activity is stored
 * as a weak record with a random key. collectLeakedObjects sweeps the records: those whose
 * activity has been collected are dropped, and the rest are logged when reportLeaks is set and
 * returned. When cutReferences is off, the sweep still drops collected records and logs, but it
 * returns an empty list.
 */
package com.bytedance.common.jato.memory.leakwatcher;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records every destroyed activity weakly. Those still alive after a GC are the leaked objects.
 */
public class LeakWatcher implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "LeakWatcher";
    private static final LeakWatcher INSTANCE = new LeakWatcher();

    /**
     * Copy-on-write, so the sweep can remove entries while iterating and activities destroyed
     * during a sweep can still be added.
     */
    private final List<LeakedObjectRecord> records = new CopyOnWriteArrayList<>();
    private boolean started;
    private boolean cutReferences;
    private boolean reportLeaks;

    public static LeakWatcher getInstance() {
        return INSTANCE;
    }

    /**
     * With cutReferences off, no leaked objects are handed on to be cut; with reportLeaks on,
     * each leaked object found is logged.
     */
    public synchronized void start(Application application, boolean cutReferences, boolean reportLeaks) {
        // Each call replaces both flags, while the callbacks are registered only on the first
        // call; the application passed to a later call is not used.
        this.cutReferences = cutReferences;
        this.reportLeaks = reportLeaks;
        if (!started) {
            started = true;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Called after a GC: the records whose objects are still alive are the leaks.
     */
    public List<LeakedObjectRecord> collectLeakedObjects() {
        List<LeakedObjectRecord> leaked = new ArrayList<>();
        for (LeakedObjectRecord record : records) {
            Object object = record.get();
            if (object == null) {
                // Removing during the loop is allowed because the loop iterates a snapshot of the
                // list.
                records.remove(record);
            } else {
                if (reportLeaks) {
                    Log.w(TAG, "leaked: " + object.getClass().getName() + " key " + record.getKey());
                }
                // Records of live objects stay in the list, so an object that is still alive at
                // the next sweep is reported again.
                leaked.add(record);
            }
        }
        return cutReferences ? leaked : new ArrayList<>();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The random key tells apart two records for instances of the same activity class.
        records.add(new LeakedObjectRecord(activity, UUID.randomUUID().toString()));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
