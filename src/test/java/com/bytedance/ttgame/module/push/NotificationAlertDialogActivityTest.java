/*
 * Tests the prompt shown before the notification permission is requested. With notifications
 * disabled, enableNotification(true) starts NotificationAlertDialogActivity. Its confirm button
 * requests POST_NOTIFICATIONS and its cancel button does not; both close the prompt and log events
 * under the gsdk_event tag.
 */
package com.bytedance.ttgame.module.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.push.api.IPushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationAlertDialogActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ModuleManager.INSTANCE.init(app);
        // Notifications are reported as disabled, so that enableNotification starts the prompt.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
    }

    private Activity showPrompt() {
        ModuleManager.INSTANCE.getService(IPushService.class).enableNotification(true);
        // The prompt's intent is taken from the activities the application started, then used to
        // build the activity and set it up.
        return Robolectric.buildActivity(NotificationAlertDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void confirmAsksForThePermissionAndCloses() {
        Activity prompt = showPrompt();
        prompt.findViewById(R.id.btn_confirm).performClick();

        ShadowActivity shadow = shadowOf(prompt);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadow.getLastRequestedPermission().requestedPermissions);
        assertTrue(prompt.isFinishing());
        // Both fade transitions are applied as the prompt finishes.
        assertEquals(R.anim.push_fade_in, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_fade_out, shadow.getPendingTransitionExitAnimationResourceId());
        // The three events arrive in order: the prompt shown, the confirm click, then the
        // permission request it triggered.
        assertEquals(Arrays.asList("push_permission_popup_show {\"scene\":\"custom_non_first_run\"}",
                "push_permission_popup_click {\"click_type\":\"confirm\"}",
                "push_permission_request {\"source\":\"popup_confirm\"}"), events());
    }

    @Test
    public void cancelClosesWithoutAsking() {
        Activity prompt = showPrompt();
        prompt.findViewById(R.id.btn_cancel).performClick();

        // Cancel requests no permission at all.
        assertNull(shadowOf(prompt).getLastRequestedPermission());
        assertTrue(prompt.isFinishing());
        // Index 1, because the popup-show event is logged first.
        assertEquals("push_permission_popup_click {\"click_type\":\"cancel\"}", events().get(1));
    }

    /**
     * Collects the messages of gsdk_event log entries only, in logging order.
     */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("gsdk_event")) {
            events.add(item.msg);
        }
        return events;
    }
}
