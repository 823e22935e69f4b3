/*
 * Keeps process-wide tuning state in static fields that are written only inside class-synchronized
 * methods, so init, boosts, GC-block changes and priority changes never interleave. init stores
 * the config and loads the native library, once per process. The boost calls turn a duration into
 * a deadline on the uptime clock. GC blocking is a set of tags. boostRenderThread finds the
 * RenderThread's tid once, then raises its priority or gives the saved priority back.
 */
package com.bytedance.common.jato;

import android.app.Application;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import com.bytedance.common.jato.threads.ThreadInfo;
import com.bytedance.common.jato.threads.ThreadSuspendHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Entry of the runtime-tuning kit. CPU and GPU boosts and GC blocking need vendor boost services
 * and ART internals, so they are kept here as state (the boost deadlines and the GC-block tags);
 * the RenderThread priority is set for real through android.os.Process.
 */
public class JatoXL {
    private static final String TAG = "Jato";
    /**
     * Volatile so that isInited sees init's write without taking the class lock.
     */
    private static volatile boolean inited;
    /**
     * Non-debug until init replaces it; a null config passed to init keeps this default.
     */
    private static JatoConfig config = new JatoConfig(false);
    private static long cpuBoostUntil;
    private static long gpuBoostUntil;
    private static final Set<String> blockGcTags = new HashSet<>();
    /**
     * -1 means the RenderThread has not been found yet; any positive tid found is kept for every
     * later call.
     */
    private static int renderThreadTid = -1;
    /**
     * Null means no earlier priority is saved, either because no raise is active or because it was
     * already given back.
     */
    private static Integer renderThreadOriginPriority;

    public static synchronized void init(Application application, JatoConfig jatoConfig) {
        // Only the first call does anything, so the config passed to a later call is ignored.
        if (inited) {
            return;
        }
        if (jatoConfig != null) {
            config = jatoConfig;
        }
        NativeLibLoader.loadLibrary();
        inited = true;
        Log.i(TAG, "JatoXL init, debug = " + config.isDebug());
    }

    public static boolean isInited() {
        return inited;
    }

    public static JatoConfig getConfig() {
        return config;
    }

    public static synchronized void tryCpuBoost(long durationMs) {
        // The deadline is on the uptime clock, which stops in deep sleep; for example, an uptime
        // of 10000 and a duration of 500 give 10500.
        cpuBoostUntil = SystemClock.uptimeMillis() + durationMs;
        debug("cpu boost for " + durationMs + "ms");
    }

    public static synchronized void tryGpuBoost(long durationMs) {
        gpuBoostUntil = SystemClock.uptimeMillis() + durationMs;
        debug("gpu boost for " + durationMs + "ms");
    }

    public static synchronized void releaseBoost() {
        // Zero clears both deadlines at once, whichever boost set them.
        cpuBoostUntil = 0;
        gpuBoostUntil = 0;
        debug("release boost");
    }

    public static synchronized void startBlockGc(String tag) {
        // Being a set, a tag that is added twice still counts once, and one stopBlockGc removes
        // it; start("a"), start("a"), stop("a") leaves 0 blockers.
        blockGcTags.add(tag);
        debug("block gc by " + tag + ", blockers " + blockGcTags.size());
    }

    public static synchronized void stopBlockGc(String tag) {
        blockGcTags.remove(tag);
        debug("unblock gc by " + tag + ", blockers " + blockGcTags.size());
    }

    /**
     * A negative nice raises the RenderThread and keeps its earlier priority; any other value
     * gives that earlier priority back, and with none kept (an overlapping session already gave it
     * back) leaves the thread as it is, so a session's end does not leave the thread at nice 19.
     */
    public static synchronized void boostRenderThread(Application application, int nice) {
        // The thread list is searched only while no tid is known, so the lookup runs once and its
        // result is reused.
        if (renderThreadTid <= 0) {
            renderThreadTid = findThreadTid("RenderThread");
            if (renderThreadTid <= 0) {
                debug("no RenderThread");
                return;
            }
        }
        if (nice < 0) {
            // Only the first raise saves the priority. For example, from nice 0, a raise to -4
            // saves 0 and a later raise to -8 keeps it, so the release goes back to 0 and not to
            // -4.
            if (renderThreadOriginPriority == null) {
                renderThreadOriginPriority = Process.getThreadPriority(renderThreadTid);
            }
            Process.setThreadPriority(renderThreadTid, nice);
        } else if (renderThreadOriginPriority != null) {
            Process.setThreadPriority(renderThreadTid, renderThreadOriginPriority);
            renderThreadOriginPriority = null;
        }
        debug("RenderThread " + renderThreadTid + " priority " + nice);
    }

    /**
     * Scans the threads in list order and returns the tid of the first one whose name matches
     * exactly, or -1 when none matches.
     */
    private static int findThreadTid(String name) {
        for (ThreadInfo info : ThreadSuspendHelper.getAllThreadInfo(false)) {
            if (name.equals(info.getThreadName())) {
                return info.getTid();
            }
        }
        return -1;
    }

    private static void debug(String msg) {
        if (config.isDebug()) {
            Log.d(TAG, msg);
        }
    }
}
