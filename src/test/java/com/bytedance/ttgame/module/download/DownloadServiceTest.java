/*
 * Drives IDownloadService end to end against a local FileServer serving 32 KB: saving, pause and
 * Range resume, deletion, speed throttling, wifi-only, failure codes, the concurrent task limit
 * and a limit pushed from remote settings. Each test gets a fresh server, but the task limit lives
 * on in the service, so the tests that change it set it back to 5. Listener callbacks are awaited
 * with FileServer.await, which keeps draining the Robolectric main looper while it polls.
 */
package com.bytedance.ttgame.module.download;

import static com.bytedance.ttgame.module.download.FileServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.cache.CacheService;
import com.bytedance.ttgame.main.internal.cache.ICacheService;
import com.bytedance.ttgame.module.download.FileServer.Recorder;
import com.bytedance.ttgame.module.download.api.DownloadConfig;
import com.bytedance.ttgame.module.download.api.DownloadData;
import com.bytedance.ttgame.module.download.api.IDownloadService;
import com.bytedance.ttgame.module.download.api.IDownloadTask;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private FileServer server;
    private Context app;
    private IDownloadService service;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // 32 KB is 32 one-kilobyte chunks at the server, so any chunkDelayMs adds up directly to
        // the download time.
        server = new FileServer(32 * 1024);
        app = RuntimeEnvironment.getApplication();
        ModuleManager.INSTANCE.init(app);
        // initDownloadMonitor is then called on the DownloadService behind the generated proxy,
        // reached through getProxy().
        service = ModuleManager.INSTANCE.getService(IDownloadService.class);
        ((DownloadService) ((Proxy__DownloadService) service).getProxy()).initDownloadMonitor(app, null);
        dir = new File(app.getFilesDir(), "downloads");
    }

    @After
    public void tearDown() {
        server.close();
    }

    private DownloadConfig.Builder config(String name) {
        // A retry count of 0 makes each failure final, so a single failed event is all a test has
        // to wait for.
        return new DownloadConfig.Builder(app, server.url(name)).setFilePath(dir.getPath()).setRetryCount(0);
    }

    @Test
    public void startDownloadSavesTheFileAndAFinishedFileSucceedsAtOnce() throws Exception {
        Recorder first = new Recorder();
        // startDownload returns 0 for this accepted request, before any bytes arrive.
        assertEquals(0, service.startDownload(config("a.bin").build(), first));
        await(() -> first.events.contains("success"));

        assertEquals("start", first.events.get(0));
        // The status carried by the last recorded event, the success, is 2.
        assertEquals(2, first.status);
        assertArrayEquals(server.data, Files.readAllBytes(new File(dir, "a.bin").toPath()));

        // Counting requests before the second start shows that the already finished file is
        // reported as a success without contacting the server again.
        int requests = server.requests.size();
        Recorder again = new Recorder();
        service.startDownload(config("a.bin").build(), again);
        await(() -> again.events.contains("success"));
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void byUrlPauseResumeQueryAndDelete() throws Exception {
        String url = server.url("b.bin");
        // With no file path set, the file lands in gsdk_download under the external files
        // directory.
        File file = new File(new File(app.getExternalFilesDir(null), "gsdk_download"), "b.bin");
        // At 30 ms per 1 KB chunk, the transfer takes about a second, long enough to pause after
        // the first progress event and before the end.
        server.chunkDelayMs = 30;
        Recorder recorder = new Recorder();
        service.startDownload(new DownloadConfig.Builder(app, url).setRetryCount(0).build(), recorder);
        await(() -> recorder.events.contains("progress"));

        service.pauseDownload(url);
        await(() -> recorder.events.contains("pause"));
        DownloadData paused = service.queryDownloadInfo(url);
        // A paused task reports status 4 and a size strictly between 0 and the full length, which
        // proves that the pause came mid-transfer.
        assertEquals(4, paused.getStatus());
        assertTrue(paused.getDownloadedSize() > 0 && paused.getDownloadedSize() < server.data.length);

        server.chunkDelayMs = 0;
        service.resumeDownload(url);
        await(() -> recorder.events.contains("success"));
        // The resume request's Range starts at the paused size, so only the rest is fetched: a
        // pause after 5120 bytes gives "bytes=5120-", and FileServer answers 206 with 27648 bytes.
        assertTrue(server.lastRequest().getRequestHeaders().getFirst("Range").startsWith("bytes=" + paused.getDownloadedSize()));
        assertArrayEquals(server.data, Files.readAllBytes(file.toPath()));
        assertEquals(2, service.queryDownloadInfo(url).getStatus());

        service.deleteDownload(url);
        await(() -> recorder.events.contains("delete"));
        // After deletion, the last status is 5 and the file is gone from disk.
        assertEquals(5, recorder.status);
        assertFalse(file.exists());
    }

    @Test
    public void taskSettingsReachTheDownloader() throws Exception {
        IDownloadTask task = service.obtainDownloadTask(config("c.bin").build());
        Recorder recorder = new Recorder();
        task.subscribe(recorder);
        // Throttling a 32 KB file to 16 KB per second should take about 2 s; the check below
        // allows 1.5 s for timing slack.
        task.setThrottleNetSpeed(16 * 1024);
        long begin = System.currentTimeMillis();
        task.start();
        await(() -> recorder.events.contains("success"));
        assertTrue(System.currentTimeMillis() - begin >= 1500);
        assertEquals(2, task.queryDownloadInfo().getStatus());

        IDownloadTask wifiOnly = service.obtainDownloadTask(config("d.bin").build());
        Recorder wifi = new Recorder();
        wifiOnly.subscribe(wifi);
        wifiOnly.setOnlyWifi(true);
        wifiOnly.start();
        await(() -> wifi.events.contains("failed"));
        // The wifi-only task fails here, with ERROR_ONLY_WIFI as its extra error code.
        assertEquals(Downloader.ERROR_ONLY_WIFI, wifi.extraErrorCode);
    }

    @Test
    public void failuresReachTheListenerWithTheirCodes() throws Exception {
        Recorder noPath = new Recorder();
        // A null context with no file path fails inside startDownload itself, so the events are
        // checked without awaiting.
        service.startDownload(new DownloadConfig.Builder(null, server.url("e.bin")).build(), noPath);
        assertEquals(List.of("failed"), noPath.events);
        assertEquals(-368900, noPath.errorCode);

        Recorder badMd5 = new Recorder();
        // With this MD5 set, the check fails: the status is 3, the extra code is ERROR_MD5, and no
        // file is left at the target path.
        service.startDownload(config("f.bin").setMD5("00000000000000000000000000000000").build(), badMd5);
        await(() -> badMd5.events.contains("failed"));
        assertEquals(3, badMd5.status);
        assertEquals(Downloader.ERROR_MD5, badMd5.extraErrorCode);
        assertFalse(new File(dir, "f.bin").exists());

        Recorder unavailable = new Recorder();
        // failOnce makes the server answer 503 to the first request for this path; with no
        // retries, that surfaces as ERROR_HTTP_STATUS.
        server.failOnce.add("/g.bin");
        service.startDownload(config("g.bin").build(), unavailable);
        await(() -> unavailable.events.contains("failed"));
        assertEquals(Downloader.ERROR_HTTP_STATUS, unavailable.extraErrorCode);

        // An ftp URL fails to connect, giving error code -368000 with ERROR_CONNECT as its extra
        // code.
        Recorder malformed = new Recorder();
        service.startDownload(new DownloadConfig.Builder(app, "ftp://127.0.0.1/x").setFilePath(dir.getPath())
                .setRetryCount(0).build(), malformed);
        await(() -> malformed.events.contains("failed"));
        assertEquals(-368000, malformed.errorCode);
        assertEquals(Downloader.ERROR_CONNECT, malformed.extraErrorCode);
    }

    @Test
    public void taskCountMaxIsClampedAndLimitsConcurrentDownloads() throws Exception {
        // Values are clamped into 1..20: 50 reads back as 20 and 0 as 1, which leaves the limit at
        // 1 for the rest of this test.
        assertTrue(service.setDownlodingTaskCountMax(8));
        assertEquals(8, service.getDownlodingTaskCountMax());
        service.setDownlodingTaskCountMax(50);
        assertEquals(20, service.getDownlodingTaskCountMax());
        service.setDownlodingTaskCountMax(0);
        assertEquals(1, service.getDownlodingTaskCountMax());

        // A 5 ms delay per chunk keeps each download running long enough that two could overlap if
        // the limit allowed it.
        server.chunkDelayMs = 5;
        List<String> events = new CopyOnWriteArrayList<>();
        // idle threads above the new limit leave the pool as they wake
        ThreadPoolExecutor pool = (ThreadPoolExecutor) DownloadComponentManager.getMixDefaultThreadExecutor();
        await(() -> pool.getPoolSize() <= 1);
        service.startDownload(config("h.bin").build(), new Recorder("h:", events));
        service.startDownload(config("i.bin").build(), new Recorder("i:", events));
        await(() -> events.contains("h:success") && events.contains("i:success"));
        // The limit goes back to 5 before the ordering is checked, so a failing assertion does not
        // leave it at 1.
        service.setDownlodingTaskCountMax(5);
        // With one download at a time, i.bin's start event comes after h.bin's success in the
        // shared list.
        assertTrue(events.indexOf("h:success") < events.indexOf("i:start"));
    }

    @Test
    public void aRemoteSettingsUpdateReachesTheDownloaderAndOneStartedLater() throws Exception {
        // The settings server listens on a free port and answers /gsdk/settings with a download
        // config whose max_downloading_task_count is 7.
        StandInServer settings = StandInServer.start(0).route("/gsdk/settings", request -> new StandInServer.Response(200,
                "{\"gsdk_download_config\":{\"max_downloading_task_count\":7}}"));
        // The gsdk.server property points the settings fetch at that local server.
        System.setProperty("gsdk.server", settings.url());
        // refresh() fetches settings at once; the new limit must reach both the running service
        // and a DownloadService initialized afterwards.
        try {
            ((CacheService) ModuleManager.INSTANCE.getService(ICacheService.class)).refresh();
            assertEquals(7, service.getDownlodingTaskCountMax());
            DownloadService late = new DownloadService();
            late.initDownloadMonitor(app, null);
            assertEquals(7, late.getDownlodingTaskCountMax());
        } finally {
            // Cleanup runs even on failure: the property is cleared, the server stopped, and the
            // limit returned to 5.
            System.clearProperty("gsdk.server");
            settings.stop();
            service.setDownlodingTaskCountMax(5);
        }
    }
}
