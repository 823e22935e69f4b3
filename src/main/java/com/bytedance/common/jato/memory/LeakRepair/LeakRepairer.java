/*
 * Applies the configured repairs to a timed-out record's target. For views, it can swap their
 * render nodes for a blank one and detach their descendants. For fragments, it can null their
 * View-typed fields. Each repair is enabled by its own bit in repairFlags, and the record is
 * marked repaired once the method finishes, whatever the flags.
 */
package com.bytedance.common.jato.memory.LeakRepair;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.bytedance.common.jato.memory.LeakRepair.debug.LeakDebugInfo;

public class LeakRepairer {
    public static boolean debugEnabled = false;
    public static final String LOG_TAG = "ActivityLeakDetector";
    /**
     * Bits combine; for example, flags 5 enables render-node reclaim and child removal but not
     * fragment clearing.
     */
    public static final int FLAG_RECLAIM_RENDER_NODE = 1;
    public static final int FLAG_CLEAR_FRAGMENT = 1 << 1;
    public static final int FLAG_REMOVE_VIEWS = 1 << 2;

    private int repairFlags = 0;

    public void setFlags(int flags) {
        this.repairFlags = flags;
    }

    public LeakDebugInfo getDebugInfo() {
        return LeakReclaimManager.getInstance().getDebugInfo();
    }

    public void repair(LeakRecord record) {
        Object target = record.getTarget().get();
        if (target == null) {
            Log.e(LOG_TAG, "LeakRepair Failed: origin object is null");
            return;
        }

        if (target instanceof View) {
            View viewToReclaim = (View) target;
            // Runs before child removal because reclaimView walks the child tree; detaching
            // children first would leave only the root to reclaim.
            if ((repairFlags & FLAG_RECLAIM_RENDER_NODE) == FLAG_RECLAIM_RENDER_NODE) {
                long startTime = SystemClock.elapsedRealtimeNanos();
                int reclaimCount = RenderNodeReclaimer.getInstance().reclaimView(viewToReclaim, record.getLabel());
                long endTime = SystemClock.elapsedRealtimeNanos();
                if (debugEnabled) {
                    Log.d(LOG_TAG, String.format("ReclaimActivity act:%s, view_count:%s usetime:%s", record.getLabel(), reclaimCount, (endTime - startTime)));
                }
                getDebugInfo().recordReclaim(record.getLabel(), reclaimCount);
            }
            if ((repairFlags & FLAG_REMOVE_VIEWS) == FLAG_REMOVE_VIEWS) {
                removeChildViews(viewToReclaim);
            }
        }

        if (target instanceof Fragment) {
            Fragment fragmentToReclaim = (Fragment) target;
            if ((repairFlags & FLAG_CLEAR_FRAGMENT) == FLAG_CLEAR_FRAGMENT) {
                ViewFieldCleaner.clearViewFields(fragmentToReclaim);
            }
        }

        record.markRepaired();
    }

    /**
     * Depth first, so each subtree is emptied bottom-up. AdapterView is skipped because its
     * removeAllViews throws UnsupportedOperationException; any other failure is swallowed.
     */
    private static void removeChildViews(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                removeChildViews(group.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                try {
                    ((ViewGroup) view).removeAllViews();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
