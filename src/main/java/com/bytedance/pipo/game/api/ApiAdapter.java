/*
 * Implemented by the host and found through NetConfig. PayResultReporter sends every pay event
 * through sendEvent, and sends nothing when no adapter is set.
 */
package com.bytedance.pipo.game.api;

import org.json.JSONObject;

import java.util.Map;

/** The host's API for the pay stack: the common parameters of each pay server request, and its event log. */
public interface ApiAdapter {
    Map<String, String> getCommonParams();

    void sendEvent(String event, JSONObject params);
}
