/*
 * Tracks whether the app has a visible activity by registering one ActivityLifecycleCallbacks on
 * the Application and remembering the hash code of one activity. A start or resume while no
 * activity is tracked marks the app foreground, and stopping the tracked activity marks it
 * background. Each change updates state and then calls every registered listener on a copy of the
 * list. No lifecycle events are seen until register has been called with the Application.
 */
package com.bytedance.hades.downloader.impl.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppStatusManager {
    public enum AppState {
        BACKGROUND, FOREGROUND
    }
    public interface ActivityStateListener {
        void onForeground();
        void onBackground();
    }

    private static final String TAG = "AppStatusManager";
    public static final int STATE_NO_ACTIVITY = 0;
    public static final int STATE_HAS_ACTIVITY = 1;
    private Application application;
    /**
     * Holds STATE_NO_ACTIVITY (0) when nothing is tracked, and otherwise an activity's hashCode.
     * An activity whose hashCode happens to be 0 is treated as no activity.
     */
    private int currentActivityHash = STATE_NO_ACTIVITY;
    private final List<ActivityStateListener> listeners = new ArrayList<>();
    /**
     * Starts as FOREGROUND, so getState reports foreground before any lifecycle event arrives.
     */
    private AppState state = AppState.FOREGROUND;

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }

        // Adopts the pausing activity only when nothing is tracked. A later stop of that activity
        // can then still move the app to background even though its start was not seen.
        public void onActivityPaused(Activity activity) {
            if (currentActivityHash == STATE_NO_ACTIVITY) {
                if (activity != null) {
                    currentActivityHash = activity.hashCode();
                }
            }
        }

        // Always tracks the resumed activity, but only a transition from "no activity" calls
        // notifyForeground. Resuming while another activity is tracked just swaps the hash without
        // notifying.
        public void onActivityResumed(Activity activity) {
            int activityHash = currentActivityHash;
            currentActivityHash = (activity != null ? activity.hashCode() : activityHash);
            if (activityHash == STATE_NO_ACTIVITY) {
                notifyForeground();
            }
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityStarted(Activity activity) {
            int preActivityHash = currentActivityHash;
            currentActivityHash = (activity != null ? activity.hashCode() : preActivityHash);
            if (preActivityHash == STATE_NO_ACTIVITY) {
                notifyForeground();
            }
        }

        // Only the tracked activity's stop counts. For example, when B starts over A, the hash
        // becomes B's and A's later stop is ignored. Only B's stop then sends the app to
        // background.
        public void onActivityStopped(Activity activity) {
            if (activity != null && activity.hashCode() == currentActivityHash) {
                currentActivityHash = STATE_NO_ACTIVITY;
                notifyBackground();
            }
        }
    };

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * guarantees that a single instance is created.
     */
    public static AppStatusManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final AppStatusManager INSTANCE = new AppStatusManager();
    }

    private AppStatusManager() {
    }

    /**
     * Accepts only an Application, and only the first one; later calls and other Context types
     * return without effect. The check is repeated inside the lock so two concurrent first calls
     * register the callbacks once.
     */
    public void register(Context context) {
        if (application != null || !(context instanceof Application)) {
            return;
        }

        synchronized (this) {
            if (application == null) {
                application = (Application) context;
                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }

    public AppState getState() {
        return state;
    }

    /**
     * Null and already-present listeners are ignored, so each listener is called at most once per
     * change.
     */
    public void addListener(ActivityStateListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ActivityStateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Copies the list under the lock so a listener can add or remove listeners during its callback
     * without disturbing the loop. Returns null when the list is empty.
     */
    private Object[] snapshotListeners() {
        synchronized (listeners) {
            if (listeners.size() > 0) {
                return listeners.toArray();
            }
            return null;
        }
    }

    /**
     * state is set before the listeners run, so a listener calling getState already sees
     * FOREGROUND. notifyBackground works the same way.
     */
    private void notifyForeground() {
        state = AppState.FOREGROUND;
        Object[] array = snapshotListeners();
        if (array != null) {
            for (Object o: array) {
                ((ActivityStateListener)o).onForeground();
            }
        }
    }

    private void notifyBackground() {
        state = AppState.BACKGROUND;
        Object[] array = snapshotListeners();
        if (array != null) {
            for (Object o: array) {
                ((ActivityStateListener)o).onBackground();
            }
        }
    }
}
