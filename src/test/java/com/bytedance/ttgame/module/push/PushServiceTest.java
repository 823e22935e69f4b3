/*
 * Robolectric tests of the push module's local notifications, using the IPushService that
 * ModuleManager hands out after init. Each test schedules through the service and reads the
 * scheduled alarms from the AlarmManager shadow. It then fires an alarm and idles the main looper,
 * so the posted notification can be checked on the NotificationManager shadow. The shared callback
 * collects the key that each scheduling call reports, and the tests use those keys both to find
 * the posted notification and to remove alarms. setUp must run first so that push and alarms
 * exist.
 */
package com.bytedance.ttgame.module.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.push.api.ILocalPushCallback;
import com.bytedance.ttgame.module.push.api.IPushService;
import com.bytedance.ttgame.module.push.api.PushInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    /**
     * Keys appear in the order onSuccess reported them, one per scheduling call, so in the repeat
     * test index 2 belongs to the monthly call.
     */
    private final List<String> keys = new ArrayList<>();
    private final ILocalPushCallback callback = new ILocalPushCallback() {
        @Override
        public void onSuccess(String key) {
            keys.add(key);
        }

        @Override
        public void onFailed(GSDKError error) {
            // Throwing here turns any scheduling failure into a test failure, instead of leaving
            // the keys list silently short.
            throw new AssertionError(error.toString());
        }
    };
    private Application app;
    private IPushService push;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ModuleManager.INSTANCE.init(app);
        push = ModuleManager.INSTANCE.getService(IPushService.class);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void localNotificationFiresAndItsTapOpensTheLanding() {
        // The alarm is set one minute ahead, so it is still pending when the test reads it and its
        // trigger time can be compared exactly.
        long at = System.currentTimeMillis() + 60_000;
        push.addLocalNotification("title", "body", at, "extra", new PushInfo("game://home", null), callback);

        assertEquals(1, keys.size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(at, alarm.getTriggerAtMs());
        // Firing delivers the alarm's PendingIntent, and idling the main looper lets the work it
        // posts finish before the notification is looked up.
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted with the callback's key as its tag and 0 as its id.
        Notification notification = shadowOf(manager).getNotification(keys.get(0), 0);
        assertEquals("title", notification.extras.getString(Notification.EXTRA_TITLE));
        // A tap opens IntransitActivity, which receives the PushInfo URL as push_url and the extra
        // string as message_extra.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(IntransitActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("game://home", open.getStringExtra("push_url"));
        assertEquals("extra", open.getStringExtra("message_extra"));
    }

    @Test
    public void repeatingNotificationsAreRemovedByKeyOrAll() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR, 1);
        // The three repeat calls give five alarms in this order: one daily, one weekly, then three
        // for the monthly call with count 3.
        push.addRepeatDayLocalNotification("a", "b", start, null, null, callback);
        push.addRepeatWeekLocalNotification("a", "b", start, null, null, callback);
        push.addRepeatMonthLocalNotification(3, "a", "b", start, null, null, callback);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(5, scheduled.size());
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).getIntervalMs());
        assertEquals(AlarmManager.INTERVAL_DAY * 7, scheduled.get(1).getIntervalMs());
        // The fifth alarm is the third monthly one, two months after start: with start at 10:00 on
        // 15 March it triggers at 10:00 on 15 May.
        Calendar third = (Calendar) start.clone();
        third.add(Calendar.MONTH, 2);
        assertEquals(third.getTimeInMillis(), scheduled.get(4).getTriggerAtMs());

        // An unknown key removes nothing, while the monthly key removes all three of its alarms
        // and leaves only the daily and weekly ones.
        push.removeLocalNotification("no-such-key");
        assertEquals(5, alarms.getScheduledAlarms().size());
        push.removeLocalNotification(keys.get(2));
        assertEquals(2, alarms.getScheduledAlarms().size());
        push.removeAllLocalNotification();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void switchedOffNotificationsAreNotPostedAndSwitchingOnAsksForThePermission() {
        // When switched off, scheduling still succeeds, but nothing is posted when the alarm
        // fires.
        push.enableNotification(false);
        assertFalse(push.areNotificationEnabled());
        push.addLocalNotification("t", "b", System.currentTimeMillis(), null, null, callback);
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        ShadowLooper.idleMainLooper();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // While the system blocks notifications, enabling them is refused and
        // NotificationAlertDialogActivity is started to ask the user. Once the system allows them,
        // enabling succeeds and no activity is started.
        shadowOf(manager).setNotificationsEnabled(false);
        push.enableNotification(true);
        assertFalse(push.areNotificationEnabled());
        assertEquals(NotificationAlertDialogActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(manager).setNotificationsEnabled(true);
        push.enableNotification(true);
        assertTrue(push.areNotificationEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
