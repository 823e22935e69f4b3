/*
 * Watches destroyed activities, fragments and fragment views, and hands them to the repair
 * scheduler when they may be leaking. init must run first, because the watch methods do nothing
 * until it sets enabled. On destroy, the lifecycle observers call scheduleLeakCheck. That method
 * wraps the target in a LeakRecord, appends it to the shared pendingRecords list and, at most once
 * per minimum check interval, passes the whole list to LeakRepairScheduler. Activity roots and
 * fragment views are watched only when their simple class name is in reclaimTargets or a catch-all
 * tag is present. Fragments themselves are watched unconditionally.
 */
package com.bytedance.common.jato.memory.LeakRepair;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.bytedance.common.jato.memory.LeakRepair.debug.LeakDebugInfo;
import com.bytedance.common.jato.memory.LeakRepair.debug.LeakDebugReceiver;
import com.bytedance.common.jato.util.DeviceEnvironment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LeakReclaimManager {
    /**
     * Passing this tag to addReclaimTarget makes every activity reclaimable; the next tag does the
     * same for fragment views.
     */
    public static final String RECLAIM_ALL_TAG = "ReclaimAll";
    public static final String RECLAIM_ALL_FRAG_TAG = "ReclaimAllFrag";

    /**
     * Keys are simple class names or the catch-all tags; only their presence matters, because
     * values are always true.
     */
    private HashMap<String, Boolean> reclaimTargets = new HashMap<>();

    private static LeakReclaimManager sInstance = null;
    private FragmentLifecycleObserver fragmentMonitor;
    private ActivityLifecycleObserver activityMonitor;
    private LeakDebugReceiver debugReceiver;
    private boolean enabled = false;
    private boolean detectReusedFragments = false;
    /**
     * Uptime milliseconds that must pass between two scheduling runs; destroys inside the gap only
     * queue their record.
     */
    private long sMinCheckInterval = 30000;
    /**
     * Given to each new LeakRecord, which counts it from the first garbage collection it observes.
     */
    private long sTimeoutInterval = 60000;

    private LeakDebugInfo debugInfo = new LeakDebugInfo();

    /**
     * Copy-on-write, so the scheduler can remove entries while it iterates over this same list.
     */
    private List<LeakRecord> pendingRecords = new CopyOnWriteArrayList<>();
    /**
     * -1 means nothing has been scheduled yet, so the first destroy always triggers a check.
     */
    private long lastCheckTime = -1;

    public static synchronized LeakReclaimManager getInstance() {
        if (sInstance == null) {
            sInstance = new LeakReclaimManager();
        }
        return sInstance;
    }

    private LeakReclaimManager() {
        this.fragmentMonitor = new FragmentLifecycleObserver();
        this.activityMonitor = new ActivityLifecycleObserver();
    }

    /**
     * Any non-empty value of the system property turns on debug logging; the value
     * "enable_receiver" also registers the debug receiver. If anything here throws, enabled stays
     * false and every watch call is ignored.
     */
    public void init(Application application) {
        try {
            String debugProp = DeviceEnvironment.getSystemProperty("debug.jato.activityleak");
            if (!TextUtils.isEmpty(debugProp)) {
                LeakRepairer.debugEnabled = true;
                if ("enable_receiver".equals(debugProp)) {
                    debugReceiver = new LeakDebugReceiver(application);
                    Log.e(LeakRepairer.LOG_TAG, "ActivityLeakDetector: " + "enabled debug receiver");
                }
            }
            enabled = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void watchFragment(Fragment fragment) {
        if (!enabled || fragment == null) {
            return;
        }
        Lifecycle lifecycle = fragment.getLifecycle();
        // Removing first means repeated calls for the same fragment leave the shared observer
        // registered only once.
        lifecycle.removeObserver(fragmentMonitor);
        lifecycle.addObserver(fragmentMonitor);
    }

    /**
     * Call while the fragment has a view, since getViewLifecycleOwner throws otherwise. The view
     * present now is held weakly, and each call adds a new observer.
     */
    public void watchFragmentView(Fragment fragment) {
        if (!enabled || fragment == null) {
            return;
        }
        LifecycleOwner lifecycleOwner = fragment.getViewLifecycleOwner();
        String fragName = fragment.getClass().getSimpleName();
        FragmentViewObserver observer = new FragmentViewObserver(fragName, fragment.getView());
        lifecycleOwner.getLifecycle().addObserver(observer);
    }

    public void watchActivity(AppCompatActivity activity) {
        if (!enabled || activity == null) {
            return;
        }

        Lifecycle lifecycle = activity.getLifecycle();
        lifecycle.removeObserver(activityMonitor);
        lifecycle.addObserver(activityMonitor);
    }

    public void addReclaimTarget(String name) {
        reclaimTargets.put(name, true);
    }

    /**
     * Example: with targets {"MainActivity"}, "MainActivity" gives true and "OtherActivity" gives
     * false; once "ReclaimAll" is added, both give true.
     */
    private boolean isActivityReclaimable(String name) {
        boolean forceReclaim = reclaimTargets.containsKey(RECLAIM_ALL_TAG);
        return reclaimTargets.get(name) != null || forceReclaim;
    }

    /**
     * Checks the same map as activities, but uses the fragment catch-all tag instead.
     */
    private boolean isFragmentReclaimable(String name) {
        boolean forceReclaim = reclaimTargets.containsKey(RECLAIM_ALL_FRAG_TAG);
        return reclaimTargets.get(name) != null || forceReclaim;
    }

    /**
     * repairFlags takes the LeakRepairer FLAG_ bits; with 0, repairs only mark records as
     * repaired.
     */
    public void setIntervals(long minCheckInterval, long timeoutInterval, int repairFlags) {
        this.sMinCheckInterval = minCheckInterval;
        this.sTimeoutInterval = timeoutInterval;
        LeakRepairScheduler.getRepairer().setFlags(repairFlags);
    }

    public void setDetectReusedFragments(boolean detect) {
        this.detectReusedFragments = detect;
    }

    public void setDebug(boolean debug) {
        LeakRepairer.debugEnabled = debug;
    }

    public LeakDebugInfo getDebugInfo() {
        return debugInfo;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The label travels with the record into logs and debug info. Throttle example with a 30000 ms
     * interval: last run at 10000, destroy at 35000, gap 25000, so the record only waits. A
     * destroy at 41000 then schedules every pending record, old and new.
     */
    private void scheduleLeakCheck(String label, Object reclaimTarget) {
        // No content root, or a fragment view that is null or already collected: nothing to watch.
        if (reclaimTarget == null) {
            return;
        }
        LeakRecord record = new LeakRecord(reclaimTarget);
        record.setLabel(label);
        record.setTimeout(sTimeoutInterval);
        pendingRecords.add(record);
        long now = SystemClock.uptimeMillis();
        if (lastCheckTime == -1 || now - lastCheckTime > sMinCheckInterval) {
            lastCheckTime = SystemClock.uptimeMillis();
            LeakRepairScheduler.scheduleRepair(pendingRecords);
        } else {
            Log.d(LeakRepairer.LOG_TAG, "Task too frequent,sMinCheckInterval=" + sMinCheckInterval);
        }
    }
    
    private class FragmentLifecycleObserver implements DefaultLifecycleObserver {
        /**
         * Hash codes of destroyed fragments, filled only while reuse detection is on; nothing
         * removes entries.
         */
        ConcurrentHashMap<Integer, Boolean> destroyedFragmentIds = new ConcurrentHashMap<>();

        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
        }

        @Override
        public void onPause(@NonNull LifecycleOwner owner) {
        }

        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {
            if (owner instanceof Fragment) {
                Fragment fragment = (Fragment) owner;
                if (detectReusedFragments) {
                    // A newly created fragment whose hash code was recorded at an earlier destroy
                    // throws an Error.
                    if (destroyedFragmentIds.containsKey(fragment.hashCode())) {
                        throw new Error("reused destroyed fragment: " + fragment);
                    }
                }
                if (LeakRepairer.debugEnabled) {
                    Log.e(LeakRepairer.LOG_TAG, "FragmentMonitor onCreate:" + fragment + " this:" + this);
                }
            }
        }

        @Override
        public void onStart(@NonNull LifecycleOwner owner) {

        }

        @Override
        public void onStop(@NonNull LifecycleOwner owner) {

        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            if (owner instanceof Fragment) {
                Fragment fragment = (Fragment) owner;
                if (detectReusedFragments) {
                    destroyedFragmentIds.put(fragment.hashCode(), true);
                }
                // Fragments are queued here without the reclaimTargets filter. The label is the
                // full class string, for example "class com.example.Foo".
                scheduleLeakCheck(fragment.getClass().toString(), fragment);
                if (LeakRepairer.debugEnabled) {
                    Log.e(LeakRepairer.LOG_TAG, "FragmentMonitor onDestroy:" + fragment + " this:" + this);
                }
            }
        }
    }

    /**
     * Only onDestroy is handled. The record targets the activity's content root rather than the
     * activity, so repairs act on its views.
     */
    private class ActivityLifecycleObserver implements DefaultLifecycleObserver {

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            if (owner instanceof Activity) {
                Activity activity = (Activity) owner;

                String activityName = activity.getClass().getSimpleName();
                if (isActivityReclaimable(activityName)) {
                    // Null when reflection failed or the decor class differs; scheduleLeakCheck
                    // then skips it.
                    ViewGroup rootView = DecorViewAccessor.getContentRoot(activity);
                    scheduleLeakCheck(activityName, rootView);
                }
                if (LeakRepairer.debugEnabled) {
                    Log.e(LeakRepairer.LOG_TAG, "ActivityLifecycleMonitor onDestroy:" + activityName);
                }
            }
        }
    }

    /**
     * Holds the view weakly so this observer does not keep it reachable after the view is
     * destroyed.
     */
    private class FragmentViewObserver implements DefaultLifecycleObserver {
        private String fragmentName;
        private WeakReference<View> fragmentView;

        public FragmentViewObserver(String fragName, View fragView) {
            this.fragmentName = fragName;
            this.fragmentView = new WeakReference<>(fragView);
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            if (isFragmentReclaimable(fragmentName)) {
                View rootView = fragmentView.get();
                // If the view has already been collected, get returns null and nothing is queued.
                scheduleLeakCheck(fragmentName, rootView);
                if (LeakRepairer.debugEnabled) {
                    Log.e(LeakRepairer.LOG_TAG, "FragmentLifecycleMonitor onDestroy:" + fragmentName);
                }
            }
        }
    }
}
