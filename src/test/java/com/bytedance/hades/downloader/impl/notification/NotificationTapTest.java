/*
 * Checks the two notification actions against a live engine. The first test starts a throttled
 * download, pauses it once a partial file exists, then sends the resume-button intent to
 * NotificationService and expects the full file. The second registers a launcher activity for the
 * app's package and expects NotificationClickActivity to start it as a new task and then finish
 * itself. Notification ids are not returned by the downloader, so the test reads them from
 * TGRPServiceImpl's listener map.
 */
package com.bytedance.hades.downloader.impl.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.bytedance.hades.HadesTestSupport;
import com.bytedance.hades.downloader.api.data.DownloadStatus;
import com.bytedance.hades.downloader.impl.DownloaderImpl;
import com.bytedance.hades.tgrp.api.TGRPDownloader;
import com.bytedance.hades.tgrp.api.TGRPServiceTest;
import com.bytedance.hades.tgrp.impl.TGRPServiceImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

    @Test
    public void resumeButtonResumesThePausedDownload() throws Exception {
        HadesTestSupport.init();
        // A 300000-byte pack at 100000 per throttle unit takes several seconds, which leaves time
        // to pause while the file is only partly written.
        byte[] pack = HadesTestSupport.bytes(300_000, 7);
        HadesTestSupport.FILES.put("/packs/big.bin", pack);
        File dir = Files.createTempDirectory("tap").toFile();
        TGRPDownloader downloader = TGRPServiceTest.obtain("tap", dir, "[{\"name\":\"big.bin\",\"size\":300000}]");
        downloader.setThrottleNetSpeed(100_000);
        // Ids already in the map before this batch starts are removed later, so the set difference
        // holds only the new download's notification id.
        Set<Integer> earlier = new HashSet<>(TGRPServiceImpl.getInstance().notificationListeners.keySet());
        TGRPServiceTest.Recorder batch = new TGRPServiceTest.Recorder();
        int batchId = downloader.createBatchByAllRes();
        downloader.registerBatchListener(batchId, batch).startDownload(batchId);
        File part = new File(dir, "big.bin.tmp");
        // Polls at most 400 times 20 ms, about 8 s, and stops as soon as the temporary file has
        // any bytes.
        for (int i = 0; i < 400 && part.length() == 0; i++) {
            Thread.sleep(20);
        }
        downloader.pauseDownload(batchId);
        Set<Integer> ids = new HashSet<>(TGRPServiceImpl.getInstance().notificationListeners.keySet());
        ids.removeAll(earlier);
        // If the batch registered more than one id, the highest of the new ones is taken as the
        // download's id.
        int id = Collections.max(ids);
        assertEquals(DownloadStatus.PAUSED, DownloaderImpl.getInstance().getStatus(id));
        assertTrue(part.length() > 0 && part.length() < pack.length);
        // Lifting the throttle before the resume lets the rest of the pack arrive within the
        // recorder's 20 s wait.
        downloader.setThrottleNetSpeed(0);

        // The click intent carries the notification id and the PAUSED status, the two extras the
        // service reads to choose the resume action.
        Intent click = new Intent(RuntimeEnvironment.getApplication(), NotificationService.class)
                .setAction("com.bytedance.hades.CLICK_BTN").putExtra("id", id).putExtra("status", DownloadStatus.PAUSED);
        // startCommand delivers the intent to the service, which resumes the paused download;
        // batch.await then waits for the batch result.
        Robolectric.buildService(NotificationService.class, click).create().startCommand(0, 1);
        batch.await();
        assertEquals(1, batch.ok.length);
        assertArrayEquals(pack, Files.readAllBytes(new File(dir, "big.bin").toPath()));
    }

    @Test
    public void contentTapOpensTheApp() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = pkg;
        game.activityInfo.name = "GameActivity";
        // The launcher query is answered only for this package, so the activity found can only
        // come from the app's own launcher entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), game);

        Activity activity = Robolectric.buildActivity(NotificationClickActivity.class).create().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("GameActivity", started.getComponent().getClassName());
        // The flag test is a bit mask: any other flags on the intent do not affect it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
    }
}
