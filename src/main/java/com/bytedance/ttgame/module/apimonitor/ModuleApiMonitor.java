/*
 * Each enter pushes the current uptime onto a per-thread stack, and each exit takes the newest one
 * off it, so nested proxy and impl calls pair innermost first. Every event goes to one static
 * listener that all monitor instances share, and exits are also logged at debug level when the tag
 * allows. Both paths catch any Throwable, including one the listener throws.
 */
package com.bytedance.ttgame.module.apimonitor;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Watches the module API calls: each proxy and impl reports entering and leaving a method. The
 * monitor pairs each exit with its enter on the same thread, times the call and hands both to the
 * listener, if one is set. It never throws into the module that calls it.
 */
public class ModuleApiMonitor {
    private static final String TAG = "ModuleApiMonitor";

    public enum Phase { PROXY_ENTER, API_ENTER, API_EXIT, PROXY_EXIT }

    public interface Listener {
        /** costMs is -1 for an enter, and for an exit without a matching enter. */
        void onEvent(Phase phase, String module, String service, String impl, String method, long costMs);
    }

    /**
     * Volatile, so a listener set on one thread is seen by calls on other threads; null turns
     * notification off.
     */
    private static volatile Listener listener;

    /**
     * One stack per thread, so calls on different threads never pair with each other. Each entry
     * is a one-element array holding a start time.
     */
    private static final ThreadLocal<ArrayDeque<long[]>> STARTS = ThreadLocal.withInitial(ArrayDeque::new);

    public static void setListener(Listener l) {
        listener = l;
    }

    public void onProxyApiEnter(String module, String service, String impl, String method, String[] params, String ret) {
        enter(Phase.PROXY_ENTER, module, service, impl, method);
    }

    public void onProxyApiExit(String module, String service, String impl, String method, String[] params, String ret) {
        exit(Phase.PROXY_EXIT, module, service, impl, method, params, ret);
    }

    public void onApiEnter(String module, String service, String impl, String method, String[] params, String ret) {
        enter(Phase.API_ENTER, module, service, impl, method);
    }

    public void onApiExit(String module, String service, String impl, String method, String[] params, String ret) {
        exit(Phase.API_EXIT, module, service, impl, method, params, ret);
    }

    private void enter(Phase phase, String module, String service, String impl, String method) {
        try {
            STARTS.get().push(new long[]{SystemClock.uptimeMillis()});
            notify(phase, module, service, impl, method, -1);
        } catch (Throwable t) {
            Log.w(TAG, "enter " + method + " failed", t);
        }
    }

    private void exit(Phase phase, String module, String service, String impl, String method, String[] params, String ret) {
        try {
            // poll returns null on an empty stack instead of throwing. Example: proxy enter at 100
            // ms, API enter at 110, API exit at 130 gives 20, then proxy exit at 150 gives 50.
            long[] start = STARTS.get().poll();
            long cost = start == null ? -1 : SystemClock.uptimeMillis() - start[0];
            // The message with params and ret is only built when debug logging is on for the tag.
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, module + " " + impl + "#" + method + Arrays.toString(params) + ": " + ret + ", " + cost + " ms");
            }
            notify(phase, module, service, impl, method, cost);
        } catch (Throwable t) {
            Log.w(TAG, "exit " + method + " failed", t);
        }
    }

    private static void notify(Phase phase, String module, String service, String impl, String method, long cost) {
        // Read once into a local, so a concurrent setListener(null) cannot slip in between the
        // check and the call.
        Listener l = listener;
        if (l != null) {
            l.onEvent(phase, module, service, impl, method, cost);
        }
    }
}
