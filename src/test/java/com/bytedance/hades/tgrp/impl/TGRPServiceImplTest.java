/*
 * Checks TGRPServiceImpl's private entry points, reached by reflection. selfInit builds the
 * download configuration from a JSON string, and notifyNotificationFromNative turns engine status
 * reports into system notifications. The notification tests block the notify thread to hold a
 * dispatch in its queue, then check that a later pause or cancel-all still removes the
 * notification.
 */
package com.bytedance.hades.tgrp.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.bytedance.hades.HadesTestSupport;
import com.bytedance.hades.downloader.impl.DownloadNetworkManager;
import com.bytedance.hades.downloader.impl.DownloaderImpl;
import com.bytedance.hades.downloader.impl.notification.DownloadNotificationHandler;
import com.bytedance.hades.downloader.impl.notification.NotificationCenter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TGRPServiceImplTest {

    /**
     * Methods are looked up on TGRPServiceImpl only; a null target means a static method.
     */
    private static void call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        Method method = TGRPServiceImpl.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(target, args);
    }

    /**
     * Posts a task that blocks the notify thread until the returned latch is counted down, so
     * every later dispatch waits behind it in order.
     */
    private static CountDownLatch holdNotifyThread() throws Exception {
        Field handler = NotificationCenter.class.getDeclaredField("mDownloadNotificationHandler");
        handler.setAccessible(true);
        CountDownLatch hold = new CountDownLatch(1);
        ((DownloadNotificationHandler) handler.get(NotificationCenter.getInstance())).notifyThread.postDelayed(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        }, 0L);
        return hold;
    }

    @Test
    public void selfInitBuildsTheDependFromJson() throws Exception {
        Class<?>[] types = {Object.class, String.class};
        // Clearing the singleton first means the null check after a failed parse proves that input
        // that is not JSON creates no instance.
        TGRPServiceImpl.instance = null;
        call(null, "selfInit", types, RuntimeEnvironment.getApplication(), "not json");
        assertNull(TGRPServiceImpl.instance);

        // The settings are placed in the outer JSON as one quoted string, not as a nested object.
        call(null, "selfInit", types, RuntimeEnvironment.getApplication(), "{\"appId\":\"42\",\"appChannel\":\"unity\","
                + "\"serverRegion\":1,\"downloadSetting\":" + org.json.JSONObject.quote(HadesTestSupport.SETTINGS) + "}");
        assertNotNull(TGRPServiceImpl.getInstance().obtain(RuntimeEnvironment.getApplication(), "unity-pack"));
        assertEquals("42", DownloaderImpl.getInstance().config.getAppId());
        assertEquals("unity", DownloaderImpl.getInstance().config.getAppChannel());
        assertTrue(DownloaderImpl.getInstance().config.canLoadSo());
    }

    @Test
    public void engineStatusBecomesSystemNotifications() throws Exception {
        HadesTestSupport.init();
        Class<?>[] types = {long.class, int.class, long.class, long.class};
        TGRPServiceImpl service = TGRPServiceImpl.getInstance();
        // Id 7001 goes through three reports, the last with 1000 of 1000 bytes; its final
        // notification must end up not ongoing.
        call(service, "notifyNotificationFromNative", types, 7001L, 1, 0L, 1000L);
        call(service, "notifyNotificationFromNative", types, 7001L, 5, 500L, 1000L);
        call(service, "notifyNotificationFromNative", types, 7001L, 3, 1000L, 1000L);
        // the start's dispatch is still queued on the notify thread when the pause removes the notification
        CountDownLatch hold = holdNotifyThread();
        call(service, "notifyNotificationFromNative", types, 7002L, 1, 0L, 1000L);
        call(service, "notifyNotificationFromNative", types, 7002L, 2, 10L, 1000L);
        hold.countDown();

        Context app = DownloadNetworkManager.getAppContext();
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification done = null;
        // at least 3 s, past every post the throttle delays
        for (int i = 0; i < 400 && (i < 30 || done == null || (done.flags & Notification.FLAG_ONGOING_EVENT) != 0); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(50);
            done = nm.getNotification(7001);
        }
        assertNotNull(done);
        assertEquals("id_download_strong", done.getChannelId());
        assertEquals(0, done.flags & Notification.FLAG_ONGOING_EVENT);
        assertNull("a paused resource pack removes its notification", nm.getNotification(7002));
    }

    @Test
    public void cancelAllRemovesANotificationWhoseStartIsStillQueued() throws Exception {
        HadesTestSupport.init();
        // The block is placed before the start report so that cancel-all runs while the start's
        // dispatch is still queued.
        CountDownLatch hold = holdNotifyThread();
        call(TGRPServiceImpl.getInstance(), "notifyNotificationFromNative",
                new Class<?>[] {long.class, int.class, long.class, long.class}, 7003L, 1, 0L, 1000L);
        Context app = DownloadNetworkManager.getAppContext();
        NotificationCenter.getInstance().cancelAllNotification(app);
        hold.countDown();

        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // A fixed 3 s of emulated time, with no early exit, so that any late post of 7003 would
        // have shown up before the check.
        for (int i = 0; i < 30; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNull(nm.getNotification(7003));
    }
}
