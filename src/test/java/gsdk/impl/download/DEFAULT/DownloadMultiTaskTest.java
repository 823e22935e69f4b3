/*
 * Robolectric tests of the download module's multi-file task against a local 8 KiB FileServer.
 * setUp fetches IDownloadService from ModuleManager and runs initDownloadMonitor on the
 * DownloadService behind its proxy. multiTask builds one DownloadConfig per name under
 * files/multi, with no retries, and wraps them in a multi config that shows a notification titled
 * pack. multiListener appends each whole-task event to multiEvents and keeps the latest status in
 * last. FileServer.await polls until an event is seen, and events come from download threads,
 * which is why the list is copy-on-write and the field is volatile.
 */
package gsdk.impl.download.DEFAULT;

import static com.bytedance.ttgame.module.download.FileServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.download.DownloadService;
import com.bytedance.ttgame.module.download.FileServer;
import com.bytedance.ttgame.module.download.FileServer.Recorder;
import com.bytedance.ttgame.module.download.Proxy__DownloadService;
import com.bytedance.ttgame.module.download.api.DownloadConfig;
import com.bytedance.ttgame.module.download.api.DownloadMultiConfig;
import com.bytedance.ttgame.module.download.api.DownloadMultiStatusInfo;
import com.bytedance.ttgame.module.download.api.IDownloadMultiListener;
import com.bytedance.ttgame.module.download.api.IDownloadMultiTask;
import com.bytedance.ttgame.module.download.api.IDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadMultiTaskTest {
    private FileServer server;
    private Application app;
    private IDownloadService service;
    private File dir;
    private final List<String> multiEvents = new CopyOnWriteArrayList<>();
    private volatile DownloadMultiStatusInfo last;

    private final IDownloadMultiListener multiListener = new IDownloadMultiListener() {
        private void record(String event, DownloadMultiStatusInfo info) {
            last = info;
            multiEvents.add(event);
        }

        @Override
        public void onMultiStart(DownloadMultiStatusInfo info) {
            record("start", info);
        }

        @Override
        public void onMultiProgress(DownloadMultiStatusInfo info) {
            record("progress", info);
        }

        @Override
        public void onMultiPause(DownloadMultiStatusInfo info) {
            record("pause", info);
        }

        @Override
        public void onMultiFailed(DownloadMultiStatusInfo info) {
            record("failed", info);
        }

        @Override
        public void onMultiSuccess(DownloadMultiStatusInfo info) {
            record("success", info);
        }

        @Override
        public void onMultiDelete(DownloadMultiStatusInfo info) {
            record("delete", info);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new FileServer(8 * 1024);
        app = RuntimeEnvironment.getApplication();
        ModuleManager.INSTANCE.init(app);
        service = ModuleManager.INSTANCE.getService(IDownloadService.class);
        ((DownloadService) ((Proxy__DownloadService) service).getProxy()).initDownloadMonitor(app, null);
        dir = new File(app.getFilesDir(), "multi");
    }

    @After
    public void tearDown() {
        server.close();
    }

    private IDownloadMultiTask multiTask(boolean autoResume, String... names) {
        List<DownloadConfig> configs = new CopyOnWriteArrayList<>();
        for (String name : names) {
            // A retry count of 0 makes the planned failure in the second test end that file at
            // once instead of being retried.
            configs.add(new DownloadConfig.Builder(app, server.url(name)).setFilePath(dir.getPath()).setRetryCount(0).build());
        }
        return service.obtainDownloadMultiTask(new DownloadMultiConfig.Builder(configs)
                .showNotification(true).notificationName("pack").autoResume(autoResume).build());
    }

    @Test
    public void multiTaskReportsEachFileAndTheWholeThenDeletes() throws Exception {
        IDownloadMultiTask task = multiTask(false, "a.bin", "b.bin");
        Recorder files = new Recorder();
        task.subscribe(files);
        task.subscribeMulti(multiListener);
        task.start();
        await(() -> multiEvents.contains("success"));

        assertEquals("start", multiEvents.get(0));
        assertEquals(2, last.getDownloadedFilesCount());
        assertEquals(2, last.getTotalFilesCount());
        // The total is two files of server.data.length bytes each, 16 KiB in all.
        assertEquals(2L * server.data.length, last.getTotalSize());
        assertEquals(2, files.events.stream().filter("success"::equals).count());
        assertEquals(2, task.queryDownloadInfo().getStatus());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("pack", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));

        // delete(true) also removes the downloaded files, as the a.bin check shows.
        task.delete(true);
        await(() -> multiEvents.contains("delete"));
        assertFalse(new File(dir, "a.bin").exists());
    }

    @Test
    public void failedFileFailsTheWholeAndNetworkReturnResumesIt() throws Exception {
        // d.bin fails on its first request; with no retries, this fails the whole task while c.bin
        // completes.
        server.failOnce.add("/d.bin");
        IDownloadMultiTask task = multiTask(true, "c.bin", "d.bin");
        task.subscribeMulti(multiListener);
        task.start();
        await(() -> multiEvents.contains("failed"));
        // The failed status names d.bin's URL and still counts c.bin as downloaded.
        assertEquals(server.url("d.bin"), last.getFailedStatusInfo().getUrl());
        assertEquals(1, last.getDownloadedFilesCount());

        // The connectivity broadcast is handed straight to NetworkChangeReceiver, and because
        // autoResume is true the task restarts and this time d.bin is served.
        new NetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> multiEvents.contains("success"));
        assertTrue(new File(dir, "d.bin").exists());
    }
}
