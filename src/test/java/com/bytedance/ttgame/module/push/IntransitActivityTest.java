/*
 * Tests the activity that a push click opens. It reads push_url, message_extra and message_data
 * from its intent, hands a PushInfo to every registered push callback, records the click and a
 * launch_log event, then finishes. With no callbacks, or when the default callback is forced, it
 * starts a VIEW intent for the URL instead.
 */
package com.bytedance.ttgame.module.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.bytedance.push.b;
import com.bytedance.push.g_2;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.push.api.IActivityAwarePushCallback;
import com.bytedance.ttgame.module.push.api.IPushService;
import com.bytedance.ttgame.module.push.api.PushInfo;

import gsdk.impl.push.DEFAULT.PushCallbackManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntransitActivityTest {

    private Application app;
    private IPushService push;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ModuleManager.INSTANCE.init(app);
        push = ModuleManager.INSTANCE.getService(IPushService.class);
    }

    @After
    public void tearDown() {
        // Callbacks in the PushCallbackManager singleton and the default-callback flag outlive a
        // test, so both are reset here.
        PushCallbackManager.getInstance().getCallbacks().clear();
        push.setUseDefaultPushCallback(false);
    }

    /**
     * Builds and creates the activity with the click's extras; create() is as far as these tests
     * drive its lifecycle.
     */
    private Activity click(String url, g_2 message) {
        Intent intent = new Intent(app, IntransitActivity.class)
                .putExtra("push_url", url).putExtra("message_extra", "e").putExtra("message_data", message);
        return Robolectric.buildActivity(IntransitActivity.class, intent).create().get();
    }

    @Test
    public void clickReachesEveryCallbackAndIsTracked() {
        List<Object> seen = new ArrayList<>();
        push.addPushCallback(info -> seen.add(info));
        // An activity-aware callback receives both overloads: the PushInfo first, then the
        // activity.
        push.addPushCallback(new IActivityAwarePushCallback() {
            @Override
            public void onReceivedPush(PushInfo info) {
                seen.add(info);
            }

            @Override
            public void onReceivedPush(Activity activity, PushInfo info) {
                seen.add(activity);
            }
        });
        g_2 message = new g_2(7, "{}");

        Activity activity = click("game://shop", message);

        // Three entries: the plain callback's PushInfo, then the aware callback's PushInfo and
        // activity, in registration order.
        assertEquals(3, seen.size());
        assertEquals("game://shop", ((PushInfo) seen.get(0)).getUrl());
        assertEquals("e", ((PushInfo) seen.get(1)).getExtra());
        assertSame(activity, seen.get(2));
        // The message passed in the intent is matched among the tracked clicks by its id, 7.
        List<g_2> tracked = b.getPushService().getTrackedClicks();
        assertEquals(7, tracked.get(tracked.size() - 1).id);
        // The first gsdk_event log entry is the launch_log event for this click.
        assertEquals("launch_log {\"launch_method\":\"click_push_*\"}", ShadowLog.getLogsForTag("gsdk_event").get(0).msg);
        // The activity closes itself once it has dispatched the click.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void defaultCallbackRunsOncePerClickWhenNoneIsRegisteredOrItIsForced() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("game://shop"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "game";
        handler.activityInfo.name = "game.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, handler);

        // Two rounds show that each click starts exactly one VIEW activity and nothing more.
        for (int i = 0; i < 2; i++) {
            Activity activity = click("game://shop", null);
            assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // The default action runs without ever being added as a callback.
        assertTrue(PushCallbackManager.getInstance().getCallbacks().isEmpty());

        List<PushInfo> seen = new ArrayList<>();
        push.addPushCallback(seen::add);
        // Forcing the default skips the registered callbacks: seen stays empty while the VIEW
        // intent still starts.
        push.setUseDefaultPushCallback(true);
        Activity activity = click("game://shop", null);
        assertTrue(seen.isEmpty());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
