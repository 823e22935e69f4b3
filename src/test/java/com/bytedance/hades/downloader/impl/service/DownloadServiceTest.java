/*
 * Checks that DownloadService reports itself alive once created, enters the foreground after the
 * engine sends a download notification, and leaves it after a later status. The notification is
 * driven through TGRPServiceImpl's private native callback, called by reflection, and the result
 * is read from the service's shadow. Posts are delayed on background handlers, so both waits move
 * the emulated clock and sleep on each pass.
 */
package com.bytedance.hades.downloader.impl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.bytedance.hades.HadesTestSupport;
import com.bytedance.hades.downloader.impl.DownloadNetworkManager;
import com.bytedance.hades.tgrp.impl.TGRPServiceImpl;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void ongoingDownloadHoldsTheServiceInForeground() throws Exception {
        HadesTestSupport.init();
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class).create();
        IDownloadServiceHandler handler = DownloadNetworkManager.getServiceHandler();
        assertTrue(handler.isServiceAlive());

        // The callback takes an id, a status, downloaded bytes and total bytes, matching the four
        // primitive parameter types looked up here.
        Method notify = TGRPServiceImpl.class.getDeclaredMethod("notifyNotificationFromNative",
                long.class, int.class, long.class, long.class);
        notify.setAccessible(true);
        notify.invoke(TGRPServiceImpl.getInstance(), 8001L, 1, 0L, 1000L);
        Notification foreground = null;
        // Each of up to 400 passes moves the emulated clock 100 ms and sleeps 50 ms of real time,
        // so delayed posts become due and the posting threads get time to run.
        for (int i = 0; i < 400 && foreground == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(50);
            foreground = shadowOf(controller.get()).getLastForegroundNotification();
        }
        assertNotNull(foreground);
        assertEquals(8001, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertTrue(handler.isServiceForeground());

        // Status 3 with 1000 of 1000 bytes is the call that the following loop expects to end the
        // foreground state.
        notify.invoke(TGRPServiceImpl.getInstance(), 8001L, 3, 1000L, 1000L);
        for (int i = 0; i < 400 && handler.isServiceForeground(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertFalse(handler.isServiceForeground());
        controller.destroy();
        // Destroying the controller must also clear the handler's alive flag, because the handler
        // outlives the service instance.
        assertFalse(handler.isServiceAlive());
    }
}
