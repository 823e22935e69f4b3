/*
 * Checks how BridgeManager dispatches calls by callName to methods marked with GBridgeMethod on a
 * registered module. Parameters are filled from JSON keys, taskId comes from the call's own
 * argument, absent keys get defaults, and errors become empty strings or callback codes.
 * BridgeManager.getInstance() is shared by both tests.
 */
package com.bytedance.ttgame.framework.gumiho.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeMethod;
import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BridgeManagerTest {

    /**
     * Carries a version string so the tests can tell which of two modules with the same name
     * received a call.
     */
    public static class GameModule implements BridgeModule {
        private final String version;

        GameModule(String version) {
            this.version = version;
        }

        @Override
        public String getName() {
            return "game";
        }

        @GBridgeMethod(callName = "test_describe", sync = true)
        public String describe(@GBridgeParam("count") long count, @GBridgeParam("name") String name,
                               @GBridgeParam("on") boolean on, @GBridgeParam("ids") List<Object> ids,
                               @GBridgeParam("extra") Map<String, Object> extra, @GBridgeParam("taskId") String taskId) {
            return version + ":" + count + "|" + name + "|" + on + "|" + ids + "|" + extra + "|" + taskId;
        }

        @GBridgeMethod(callName = "test_async")
        public void async(@GBridgeParam("value") int value, BridgeCallback callback) {
            // Throwing here exercises the error path of invokeAsync.
            if (value < 0) {
                throw new IllegalArgumentException("negative");
            }
            callback.onResult(0, "{\"doubled\":" + value * 2 + "}");
        }
    }

    @Test
    public void syncCallsConvertParametersAndDefaultAbsentKeys() {
        BridgeManager manager = BridgeManager.getInstance();
        // Two modules share the name "game"; the "v1:" prefix in the answers below shows the first
        // registration keeps handling calls.
        manager.register(new GameModule("v1"));
        manager.register(new GameModule("v2"));
        assertEquals("v1:7|res|true|[1, [2]]|{k=v}|t1", manager.invoke("test_describe",
                "{\"count\":7,\"name\":\"res\",\"on\":true,\"ids\":[1,[2]],\"extra\":{\"k\":\"v\"}}", "t1", null));
        // With "{}" the defaults are 0, an empty string, false and null for the list and the map,
        // while taskId still comes from the "t2" argument.
        assertEquals("v1:0||false|null|null|t2", manager.invoke("test_describe", "{}", "t2", null));
        // A value of the wrong type, "many" for a long, makes the sync call return "" rather than
        // throw, and so does naming an async method in a sync call.
        assertEquals("", manager.invoke("test_describe", "{\"count\":\"many\"}", "t3", null));
        assertEquals("", manager.invoke("test_async", "{}", "t4", null));
    }

    @Test
    public void asyncCallsAnswerThroughTheCallbackAndReportErrors() {
        BridgeManager manager = BridgeManager.getInstance();
        manager.register(new GameModule("v1"));
        List<String> results = new ArrayList<>();
        BridgeCallback callback = (code, result) -> results.add(code + ":" + result);
        // The assertions read results right after these calls, so each callback runs within
        // invokeAsync. Value 21 is doubled to 42.
        manager.invokeAsync("test_async", "{\"value\":21}", "t1", callback);
        manager.invokeAsync("test_async", "{\"value\":-1}", "t2", callback);
        manager.invokeAsync("test_describe", "{}", "t3", callback);
        assertEquals("0:{\"doubled\":42}", results.get(0));
        // The exception thrown for -1 comes back as code BridgeErrorCode.ERROR with the text "call
        // async method error".
        assertTrue(results.get(1).startsWith(BridgeErrorCode.ERROR + ":") && results.get(1).contains("call async method error"));
        assertTrue(results.get(2).contains("no such async method named"));
    }
}
