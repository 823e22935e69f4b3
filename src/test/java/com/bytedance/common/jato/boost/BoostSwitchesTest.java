/*
 * Calls the switches of CommonIoOpt, the GC, memory, dex-cache and view helpers once each, and
 * pins the return codes they give in this environment. The I/O priority test sets the calling
 * thread's class and level and reads them back with the host's ionice tool through
 * ioniceOfThisThread. It then resets them and probes a thread id that cannot exist. The second
 * test asserts only where a switch returns a result; the other calls pass as long as they do not
 * throw.
 */
package com.bytedance.common.jato.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.bytedance.common.jato.memory.los.HeapLargeObjectExclusion;
import com.bytedance.common.jato.scheduler.ClassVisiblyInitializedOpt;
import com.bytedance.common.jato.util.ViewMethodInvokeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Every switch reaches its native in the stand-in library (a missing one throws
 * UnsatisfiedLinkError); the stress tests are never run.
 */
@RunWith(RobolectricTestRunner.class)
public class BoostSwitchesTest {

    @Test
    public void ioPriorityIsSetThroughIoprioSetAndBadInputNeverReachesIt() throws Exception {
        // Both calls report 0, yet ionice afterwards shows best-effort level 4, so the idle
        // request with level 8 left the thread's setting unchanged.
        assertEquals(0, CommonIoOpt.setIoPriority(CommonIoOpt.IO_PRIORITY_BEST_EFFORT, 4));
        assertEquals(0, CommonIoOpt.setIoPriority(CommonIoOpt.IO_PRIORITY_IDLE, 8));
        assertEquals("best-effort: prio 4", ioniceOfThisThread());
        CommonIoOpt.resetIoPriority();
        // Integer.MAX_VALUE is above any Linux thread id, so the IO_PRIORITY_IDLE request gives
        // -1, while class 1 for the same id gives 0.
        assertEquals(-1, CommonIoOpt.setIoPriorityByTid(Integer.MAX_VALUE, CommonIoOpt.IO_PRIORITY_IDLE, 0));
        assertEquals(0, CommonIoOpt.setIoPriorityByTid(Integer.MAX_VALUE, 1, 0));
    }

    private static String ioniceOfThisThread() throws Exception {
        // /proc/thread-self links to /proc/<pid>/task/<tid>, so the canonical file's name is this
        // thread's tid; ionice must be on the host's PATH.
        String tid = new File("/proc/thread-self").getCanonicalFile().getName();
        return new String(new ProcessBuilder("ionice", "-p", tid).start().getInputStream().readAllBytes()).trim();
    }

    @Test
    public void oneShotSwitchesRunTheirNatives() {
        Application app = RuntimeEnvironment.getApplication();
        // Empty arrays for all four inputs.
        CommonIoOpt.init(new String[0], new String[0], new String[0], new String[0]);
        MalloptOptimizer.optimize(4);
        GCThreadOpt.getInstance().increaseGcThreadPriority(-10, 0, false);
        GCThreadOpt.getInstance().setGcThreadPriorityWhenBlockGc(0, 0);
        SoftReferenceLruOpt.enable(1000, 2);
        HiddenApiOpt.optimize();
        ThrowableUnwindOpt.optimizeUnwind();
        PrePageFaultOpt.prePageFault(1024, 16);
        PrePageFaultOpt.munlockInBackground();
        RSpaceLiveRatioOpt.resetRegionSpaceLiveRatioOpt();
        assertEquals(-1, RSpaceLiveRatioOpt.regionSpaceLiveRatioOpt(1, 2));
        assertEquals(-1, PosionDeadObjectOpt.bypassPoisonDeadObjects());
        // Both sizes give false here.
        assertFalse(DexCacheExpandOpt.expand(1024));
        assertFalse(DexCacheExpandOpt.expand(4096));
        DexCacheExpandOpt.checkHitExpand();
        assertFalse(WaitingForGCBoost.unboost());
        // The first call on libc's memcpy returns 0 and the identical repeat returns -1, so these
        // two lines must stay in this order.
        assertEquals(0, MemcpyOpt.runNonSimdMemcpy(app, new String[]{"libc.so.6"}, new String[]{"memcpy"}));
        assertEquals(-1, MemcpyOpt.runNonSimdMemcpy(app, new String[]{"libc.so.6"}, new String[]{"memcpy"}));
        assertFalse(HeapLargeObjectExclusion.nativeExcludeLOS());
        HeapLargeObjectExclusion.needGcBlock(false);
        ClassVisiblyInitializedOpt.setMax(1);
        ClassVisiblyInitializedOpt.enable();
        assertTrue(ViewMethodInvokeHelper.warmUpViewConstructMethod(TextView.class));
        assertTrue(ViewMethodInvokeHelper.invokeViewConstructByAttrs(TextView.class, app, null, null));
    }
}
