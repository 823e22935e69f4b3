/*
 * Exercises the public downloader end to end against files served by HadesTestSupport. Each test
 * first initialises a named downloader with a resource list and a base URL. It then runs batches,
 * whose events the Recorder gathers and waits on, and asserts the saved files, the byte counters,
 * the checks and the queue order. obtain and Recorder are public and static so other tests can
 * reuse them.
 */
package com.bytedance.hades.tgrp.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.hades.HadesTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TGRPServiceTest {

    /** Records a batch's events; await() returns once its result is in. */
    public static class Recorder implements TGRPBatchDownloadListener, ResCheckListener, TGRPInitListener {
        /**
         * One count serves every wait: init success or any result releases it, and further
         * releases on a latch already at zero change nothing.
         */
        public final CountDownLatch done = new CountDownLatch(1);
        public volatile boolean started;
        /**
         * Only the last progress value is kept, so a test can see that some bytes moved but not
         * how many reports arrived.
         */
        public volatile long progressBytes;
        public volatile ResInfo[] ok;
        public volatile ResInfo[] failed;

        public void onBatchStart(int batchId) { started = true; }
        public void onBatchProgress(int batchId, int downloadedCount, int totalCount, long downloadedSize, long totalSize) { progressBytes = downloadedSize; }
        public void onBatchResult(int batchId, ResInfo[] succeeded, ResInfo[] failed) { result(succeeded, failed); }
        public void onResCheckStart(int batchId) { started = true; }
        public void onResCheckResult(int batchId, ResInfo[] passed, ResInfo[] failed) { result(passed, failed); }
        public void onResCheckProgress(int batchId, int downloadedCount, int totalCount, long downloadedSize, long totalSize) { }
        public void onInitSuccess() { done.countDown(); }
        public void onInitFailed(int errCode, String errMsg) { }

        private void result(ResInfo[] a, ResInfo[] b) {
            ok = a;
            failed = b;
            done.countDown();
        }

        public Recorder await() throws InterruptedException {
            // A timeout fails the test with the message instead of hanging; the 20 s limit covers
            // the throttled downloads in other tests.
            assertTrue("no result in time", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    private File saveDir;

    @Before
    public void setUp() throws Exception {
        HadesTestSupport.init();
        saveDir = Files.createTempDirectory("tgrp").toFile();
    }

    /**
     * Blocks until init succeeds; an init failure is ignored by Recorder, so it shows up only as
     * the 20 s timeout.
     */
    public static TGRPDownloader obtain(String name, File saveDir, String resJson) throws Exception {
        TGRPDownloader downloader = TGRPService.getInstance().obtain(RuntimeEnvironment.getApplication(), name, saveDir.getPath());
        Recorder init = new Recorder();
        downloader.registerInitListener(init);
        // Entries without a url are fetched from base_url plus their name, so a name such as
        // maps/a.bin maps to /packs/maps/a.bin on the test server.
        downloader.init(new TGRPDownloader.DownloadConfig2.Builder(name).setResList(new String[]{resJson})
                .appBaseResJson("{\"base_url\":\"" + HadesTestSupport.baseUrl() + "/packs/\"}").build());
        init.await();
        return downloader;
    }

    @Test
    public void downloadsABatchIntoTheSavePathAndChecksIt() throws Exception {
        byte[] map = HadesTestSupport.bytes(100_000, 1);
        byte[] sound = HadesTestSupport.bytes(3_000, 2);
        HadesTestSupport.FILES.put("/packs/maps/a.bin", map);
        HadesTestSupport.FILES.put("/packs/sound.bin", sound);
        TGRPDownloader downloader = obtain("game", saveDir, "[{\"name\":\"maps/a.bin\",\"size\":100000,\"md5\":\""
                + HadesTestSupport.md5(map) + "\",\"label\":\"maps\"},{\"name\":\"sound.bin\",\"size\":3000}]");
        assertEquals(2, downloader.getResCount());
        // The total is the sum of the declared sizes, 100000 + 3000.
        assertEquals(103_000, downloader.getAllResDataTotalBytes());

        Recorder batch = new Recorder();
        int batchId = downloader.createBatchByAllRes();
        downloader.registerBatchListener(batchId, batch).startDownload(batchId);
        batch.await();

        assertTrue(batch.started);
        assertTrue(batch.progressBytes > 0);
        assertEquals(2, batch.ok.length);
        assertEquals(0, batch.failed.length);
        assertArrayEquals(map, Files.readAllBytes(new File(saveDir, "maps/a.bin").toPath()));
        assertTrue(downloader.isResFileCorrect("maps/a.bin"));
        assertEquals(103_000, downloader.getAllResDataDownloadedBytes());
        // The batch counter matches the downloader-wide one here because this batch holds every
        // resource.
        assertEquals(103_000, downloader.getBatchDownloadInfo(batchId).downloadedBytes);

        // Deleting one file and checking the same batch again puts the deleted resource under
        // failed and the intact one under ok.
        assertTrue(downloader.deleteRes("sound.bin"));
        assertFalse(downloader.isResFileDownloaded("sound.bin"));
        Recorder check = new Recorder();
        downloader.registerResCheckListener(batchId, check).resCheck(batchId);
        check.await();
        assertEquals("maps/a.bin", check.ok[0].name);
        assertEquals("sound.bin", check.failed[0].name);
        assertEquals("1.16.0.3", TGRPService.getInstance().getSdkVersion());
    }

    @Test
    public void reportsChecksumAndSizeMismatchAndUnreachableHostAsFailed() throws Exception {
        HadesTestSupport.FILES.put("/packs/bad-md5.bin", HadesTestSupport.bytes(500, 3));
        HadesTestSupport.FILES.put("/packs/bad-size.bin", HadesTestSupport.bytes(500, 4));
        HadesTestSupport.FILES.put("/packs/good.bin", HadesTestSupport.bytes(500, 5));
        // Each entry is built to fail in one way: a checksum of "00", a declared size one byte
        // short of the 500 served, and a URL on port 1 of loopback, which refuses connections.
        TGRPDownloader downloader = obtain("broken", saveDir, "[{\"name\":\"bad-md5.bin\",\"md5\":\"00\"},"
                + "{\"name\":\"bad-size.bin\",\"size\":499},{\"name\":\"good.bin\",\"size\":500},"
                + "{\"name\":\"gone.bin\",\"url\":\"http://127.0.0.1:1/gone.bin\"}]");
        // A single retry keeps the unreachable host from holding up the batch result.
        downloader.setRetryTime(1);

        Recorder batch = new Recorder();
        downloader.downloadAllRes(batch);
        batch.await();

        assertEquals(1, batch.ok.length);
        assertEquals("good.bin", batch.ok[0].name);
        assertEquals(3, batch.failed.length);
        // Files that fail verification must be gone from the save directory, not left in place
        // with wrong contents.
        assertFalse(new File(saveDir, "bad-md5.bin").exists());
        assertFalse(new File(saveDir, "bad-size.bin").exists());
    }

    @Test
    public void queuesBatchesByPriorityAndBatchPolicy() throws Exception {
        StringBuilder list = new StringBuilder("[");
        for (int i = 1; i <= 5; i++) {
            HadesTestSupport.FILES.put("/packs/q" + i + ".bin", HadesTestSupport.bytes(20_000, i));
            list.append(i > 1 ? "," : "").append("{\"name\":\"q").append(i).append(".bin\",\"size\":20000}");
        }
        TGRPDownloader downloader = obtain("queue", saveDir, list.append("]").toString());
        TGRPService service = TGRPService.getInstance();
        service.setLogLevel(android.util.Log.DEBUG);
        int[] batch = new int[6];
        for (int i = 1; i <= 5; i++) {
            batch[i] = downloader.createBatchByResList(new ResInfo[]{downloader.getResInfo("q" + i + ".bin")});
        }
        // At 1000 per unit each 20000-byte file takes long enough that no batch finishes while the
        // queue order is read.
        downloader.setThrottleNetSpeed(1000);
        try {
            downloader.startDownload(batch[1]);
            downloader.startDownload(batch[2]);
            downloader.setPriority(batch[3], 5);
            downloader.startDownload(batch[3]);
            // Batch 1 is already running and stays first; batch 3, with priority 5, moves ahead of
            // batch 2, which is still waiting.
            assertArrayEquals(new int[]{batch[1], batch[3], batch[2]}, downloader.getDownloadingBatchSequence());

            service.setBatchPolicy(TGRPDownloader.POLICY_LIFO, 0, true);
            downloader.startDownload(batch[4]);
            // Under the LIFO policy the newest batch goes ahead of the waiting ones, but not ahead
            // of higher-priority batch 3.
            assertArrayEquals(new int[]{batch[1], batch[3], batch[4], batch[2]}, downloader.getDownloadingBatchSequence());

            service.setBatchPolicy(TGRPDownloader.POLICY_LOW_INTERRUPT, 0, true);
            downloader.setPriority(batch[5], 9);
            downloader.startDownload(batch[5]);
            // With low-interrupt on, priority 9 takes the running slot from batch 1, which moves
            // back to the head of the waiting queue.
            assertEquals(batch[5], downloader.getDownloadingBatchId());
            assertArrayEquals(new int[]{batch[5], batch[1], batch[3], batch[4], batch[2]}, downloader.getDownloadingBatchSequence());
        } finally {
            // The policy belongs to the shared service, so it is put back to FIFO and
            // low-interrupt is turned off even if an assertion fails; otherwise later tests would
            // inherit it.
            service.setBatchPolicy(TGRPDownloader.POLICY_FIFO, 0, true);
            service.setBatchPolicy(TGRPDownloader.POLICY_LOW_INTERRUPT, 0, false);
            downloader.pauseDownload();
            downloader.setThrottleNetSpeed(0);
        }
        service.clearBatch(batch[2]);
        assertEquals(null, downloader.getBatchDownloadInfo(batch[2]));
        service.release(downloader);
        // After release the same name and path give a different downloader object, so the old one
        // must not be cached.
        assertTrue(downloader != service.obtain(RuntimeEnvironment.getApplication(), "queue", saveDir.getPath()));
    }
}
