/*
 * Drives LeakReclaimManager through fragment and activity destroys and checks that its repairs
 * land: the fragment's held view is dropped and the first activity's content root loses its
 * children. WatchedActivity registers itself on create, and HoldingFragment keeps its created view
 * in a field. Each loop round runs a GC, moves the clock 1 ms, and builds and destroys a new
 * activity. The content root is emptied only after one more GC-and-destroy round at the end.
 */
package com.bytedance.common.jato.memory.LeakRepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeakReclaimManagerTest {

    public static class WatchedActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
            LeakReclaimManager.getInstance().watchActivity(this);
        }
    }

    public static class HoldingFragment extends Fragment {
        /**
         * Keeps a strong reference to the created view, so it stays set after performDestroyView
         * unless the manager clears it.
         */
        View held;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            held = new FrameLayout(RuntimeEnvironment.getApplication());
            return held;
        }
    }

    @Test
    public void leakedTargetsAreRepairedAfterThreeGcsAndTheTimeout() {
        LeakReclaimManager manager = LeakReclaimManager.getInstance();
        // init, target registration and setIntervals all run before anything is watched; the first
        // two setIntervals arguments are 0, so the 1 ms advances are the only time that passes
        // between sweeps.
        manager.init(RuntimeEnvironment.getApplication());
        manager.addReclaimTarget(LeakReclaimManager.RECLAIM_ALL_TAG);
        manager.setIntervals(0, 0, LeakRepairer.FLAG_RECLAIM_RENDER_NODE | LeakRepairer.FLAG_REMOVE_VIEWS
                | LeakRepairer.FLAG_CLEAR_FRAGMENT);

        // Each destroy sweeps the queue; between them a GC clears the records' sentinels.
        HoldingFragment fragment = new HoldingFragment();
        // Watched before performCreate, then driven through its whole lifecycle by hand, with no
        // host activity.
        manager.watchFragment(fragment);
        fragment.performCreate();
        fragment.performCreateView(LayoutInflater.from(RuntimeEnvironment.getApplication()), null);
        fragment.performDestroyView();
        fragment.performDestroy();
        // Holds every controller so that none of the destroyed activities can be collected, which
        // keeps them leaked.
        List<ActivityController<WatchedActivity>> leaked = new ArrayList<>();
        ViewGroup firstRoot = null;
        for (int i = 0; i < 4; i++) {
            System.gc();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            ActivityController<WatchedActivity> controller = Robolectric.buildActivity(WatchedActivity.class).setup();
            leaked.add(controller);
            // Only the first activity's content root is kept; each later round checks that it
            // still has children.
            if (firstRoot == null) {
                firstRoot = DecorViewAccessor.getContentRoot(controller.get());
            }
            assertNotEquals(0, firstRoot.getChildCount());
            controller.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After four rounds and an idled main looper, the fragment's view reference has been
        // cleared.
        assertNull(fragment.held);

        System.gc();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        Robolectric.buildActivity(WatchedActivity.class).setup().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Only after this fifth GC-and-destroy round is the first root emptied.
        assertEquals(0, firstRoot.getChildCount());
    }
}
