/*
 * Two concurrent maps keyed by tunnel hold the host's receiver and the set of registered events.
 * sendEvent delivers only when both exist and the event is in the set, and drops it silently
 * otherwise. Registration and receiver may come in either order, and a null tunnel or event is
 * refused, as ConcurrentHashMap does.
 */
package com.bytedance.ttgame.framework.gbridge;

import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Event side of the game bridge. Calls go through the gumiho BridgeManager; events go out on a
 * tunnel to the receiver the game host set for it, once the event is registered on that tunnel.
 */
public final class GBridgeManager {

    /** Set by the game host for a tunnel. */
    public interface EventReceiver {
        void onEvent(String event, String data);
    }

    private static final Map<String, EventReceiver> receivers = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> events = new ConcurrentHashMap<>();

    private GBridgeManager() {
    }

    public static void setEventReceiver(String tunnel, EventReceiver receiver) {
        // A second receiver for the same tunnel replaces the first.
        receivers.put(tunnel, receiver);
    }

    public static void registerEvent(String tunnel, String event) {
        events.computeIfAbsent(tunnel, t -> ConcurrentHashMap.newKeySet()).add(event);
    }

    public static void sendEvent(String tunnel, String event, JSONObject data) {
        Set<String> registered = events.get(tunnel);
        EventReceiver receiver = receivers.get(tunnel);
        if (registered != null && registered.contains(event) && receiver != null) {
            // The receiver runs on the sending thread and gets the data as JSON text.
            receiver.onEvent(event, data.toString());
        }
    }
}
