/*
 * Exercises the game-facing download bridge. A task is obtained with a synchronous call, then
 * subscribed, started and deleted through asynchronous calls, and its progress comes back as
 * "downloader_event" messages to the receiver registered under the module's name. The test checks
 * the last event's payload, the file on disk, the status query and the task-limit round trip
 * against a local FileServer.
 */
package com.bytedance.ttgame.module.download.bridge;

import static com.bytedance.ttgame.module.download.FileServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.ttgame.framework.gbridge.GBridgeManager;
import com.bytedance.ttgame.framework.gumiho.bridge.BridgeCallback;
import com.bytedance.ttgame.framework.gumiho.bridge.BridgeManager;
import com.bytedance.ttgame.framework.gumiho.bridge.utils.JsonParser;
import com.bytedance.ttgame.main.GameSdk;
import com.bytedance.ttgame.module.download.FileServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadModuleTest {

    @Test
    public void theGameDrivesADownloadThroughTheBridgeAndGetsItsEvents() throws Exception {
        GameSdk.start(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(activity.getFilesDir(), "bridge");
        BridgeManager bridge = BridgeManager.getInstance();
        // Both modules are registered under different names; the assertion below expects this
        // task's events to reach only the "game" receiver.
        bridge.register(new DownloadModule("game", () -> activity));
        bridge.register(new DownloadModule("other", () -> activity));
        List<String> other = new CopyOnWriteArrayList<>();
        GBridgeManager.setEventReceiver("other", (event, data) -> other.add(event));
        List<String> names = new CopyOnWriteArrayList<>();
        List<JSONObject> events = new CopyOnWriteArrayList<>();
        // Each event's data is parsed to JSON, so eventName, taskId and statusCode can be
        // inspected later.
        GBridgeManager.setEventReceiver("game", (event, data) -> {
            names.add(event);
            events.add(JsonParser.toJsonObject(data));
        });
        // Results are read from invoke's return values and from the event stream, so this callback
        // does nothing.
        BridgeCallback unused = (code, result) -> { };

        try (FileServer server = new FileServer(16 * 1024)) {
            // The synchronous call returns the new task's id; configInfo supplies the URL, file
            // name and target directory.
            String taskId = (String) bridge.invoke("downloader_obtainDownloadTask", new JSONObject().put("configInfo",
                    new JSONObject().put("URL", server.url("pack.bin")).put("fileName", "pack.bin")
                            .put("filePath", dir.getPath())).toString(), "1", unused);
            // The task id from obtainDownloadTask addresses every later call on this task.
            bridge.invokeAsync("downloader_subscribe", "{}", taskId, unused);
            bridge.invokeAsync("downloader_start", "{}", taskId, unused);
            // Waits until the newest event is onSuccess, since earlier events such as progress
            // come before it.
            await(() -> !events.isEmpty() && "onSuccess".equals(events.get(events.size() - 1).optString("eventName")));

            JSONObject success = events.get(events.size() - 1);
            assertTrue(names.stream().allMatch("downloader_event"::equals));
            assertTrue("a second module under the same name is refused", other.isEmpty());
            assertEquals(taskId, success.getString("taskId"));
            // 16 * 1024 is the full size served, so the success event reports the whole file.
            assertEquals(16 * 1024, success.getLong("downloadedSize"));
            assertArrayEquals(server.data, Files.readAllBytes(new File(dir, "pack.bin").toPath()));
            assertEquals(2, new JSONObject((String) bridge.invoke("downloader_queryDownloadInfo", "{}", taskId, unused))
                    .getInt("statusCode"));

            // deleteFile true removes the downloaded file along with the task.
            bridge.invokeAsync("downloader_delete", "{\"deleteFile\":true}", taskId, unused);
            await(() -> "onDelete".equals(events.get(events.size() - 1).optString("eventName")));
            assertFalse(new File(dir, "pack.bin").exists());
        }

        // The limit calls need no task, so they run after the server has closed; reading back 3
        // shows that the set call reached the service.
        bridge.invokeAsync("downloader_setDownloadingTaskCountMax", "{\"maxTaskCount\":3}", "2", unused);
        assertEquals(3, bridge.invoke("downloader_getDownloadingTaskCountMax", "{}", "3", unused));
        // Every event received, whatever its kind, carries a statusCode.
        assertTrue(events.stream().allMatch(e -> e.has("statusCode")));
    }
}
