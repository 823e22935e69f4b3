/*
 * Checks the JSON a DownloadConfig writes and the fields a download reports back. The first test
 * builds a config and reads its toJson keys. The second serves a 2000-byte file on the local
 * server and runs it as a one-file multi download through DownloaderImpl. After the multi listener
 * signals the end, it compares the captured DownloadMultiInfo and DownloadInfo with what was
 * configured.
 */
package com.bytedance.hades.downloader.api.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.hades.HadesTestSupport;
import com.bytedance.hades.downloader.api.listener.IDownloadListener;
import com.bytedance.hades.downloader.api.listener.IDownloadMultiListener;
import com.bytedance.hades.downloader.impl.DownloaderImpl;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadDataTest {

    @Test
    public void configsWriteSnakeCaseJson() {
        JSONObject json = new DownloadConfig.Builder("http://127.0.0.1/x").setFileName("x.bin")
                .setBackupHosts(Arrays.asList("a", "b")).putHeader("k", "v").build().toJson();
        // Keys are snake case; retry_count 3 and backup_host_retry_count 1 were never set on the
        // builder, so they come from its defaults.
        assertEquals("x.bin", json.optString("file_name"));
        assertEquals(3, json.optInt("retry_count"));
        assertEquals("b", json.optJSONArray("backup_hosts").optString(1));
        assertEquals(1, json.optInt("backup_host_retry_count"));
        // optString gives the headers as compact JSON text holding the one pair that was put in.
        assertEquals("{\"k\":\"v\"}", json.optString("headers"));
        // md5 was not set, so the key is left out.
        assertFalse(json.has("md5"));
    }

    @Test
    public void infosReadTheirPropertiesFromTheEngine() throws Exception {
        // The engine start and file registration come before baseUrl() and the download.
        HadesTestSupport.init();
        HadesTestSupport.FILES.put("/data/one.bin", HadesTestSupport.bytes(2000, 9));
        final String url = HadesTestSupport.baseUrl() + "/data/one.bin";
        final String dir = Files.createTempDirectory("data").toString();
        // One-element arrays let the anonymous listeners hand their results to the test thread.
        final DownloadInfo[] file = new DownloadInfo[1];
        final DownloadMultiInfo[] multi = new DownloadMultiInfo[1];
        final CountDownLatch done = new CountDownLatch(1);
        IDownloadListener fileListener = new IDownloadListener() {
            public void onProgress(DownloadInfo info) { }
            public void onSuccess(DownloadInfo info) { file[0] = info; }
            public void onFailed(DownloadInfo info) { }
        };
        IDownloadMultiListener multiListener = new IDownloadMultiListener() {
            public void onStart(DownloadMultiInfo info) { }
            public void onProgress(DownloadMultiInfo info) { }
            public void onPause(DownloadMultiInfo info) { }
            // Both multi outcomes count the latch down, so a failed download ends the wait and the
            // checks below then fail rather than time out.
            public void onSuccess(DownloadMultiInfo info) { multi[0] = info; done.countDown(); }
            public void onFailed(DownloadMultiInfo info) { done.countDown(); }
        };
        DownloadConfig config = new DownloadConfig.Builder(url).setSavePath(dir).setFileName("one.bin")
                .setShowNotification(true).setNotificationName("pack").build();
        // A multi download that wraps the single config.
        int id = DownloaderImpl.getInstance().createMulti(new DownloadMultiConfig.Builder(Arrays.asList(config))
                .setDownloadListener(fileListener).setDownloadMultiListener(multiListener).build(), 1);
        DownloaderImpl.getInstance().start(id);
        // 20 seconds is the limit for the whole transfer.
        assertTrue(done.await(20, TimeUnit.SECONDS));

        assertEquals(id, multi[0].getId());
        assertEquals(DownloadStatus.SUCCEEDED, multi[0].getStatus());
        // 2000 matches the bytes put into FILES, and one of one files is done.
        assertEquals(2000, multi[0].getTotalBytes());
        assertEquals(1, multi[0].getDownloadedFilesCount());
        assertEquals(1, multi[0].getTotalFilesCount());
        assertEquals(url, file[0].getUrl());
        assertEquals(dir, file[0].getSavePath());
        assertEquals("pack", file[0].getNotificationName());
        assertTrue(file[0].isShowNotification());
        assertEquals(0, file[0].getErrCode());
    }
}
