/*
 * Parses the bundled JSON asset on the first get call and hands the same object to every later
 * caller. server() reads one field of that object and lets a system property take its place.
 */
package com.bytedance.ttgame.main.internal;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The settings file shipped with the SDK, assets/gsdk_config.json: the SDK config, the server and
 * the URLs relative to it, the channel config and the remote settings' first values. The system
 * property "gsdk.server" points the URLs at another server.
 */
public final class SdkSettings {
    public static final String FILE = "gsdk_config.json";

    /**
     * Written only inside the synchronized get, so the null check and the load happen under one
     * lock.
     */
    private static JsonObject root;

    private SdkSettings() {
    }

    public static synchronized JsonObject get(Context context) {
        if (root == null) {
            try (Reader reader = new InputStreamReader(context.getAssets().open(FILE), StandardCharsets.UTF_8)) {
                root = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (IOException e) {
                // On failure root stays null, so the next get tries to load the asset again.
                throw new IllegalStateException("cannot read the settings file " + FILE, e);
            }
        }
        return root;
    }

    public static String server(JsonObject settings) {
        // The default argument is evaluated before the property is looked up, so the settings must
        // contain a "server" entry even when the property is set.
        return System.getProperty("gsdk.server", settings.get("server").getAsString());
    }
}
