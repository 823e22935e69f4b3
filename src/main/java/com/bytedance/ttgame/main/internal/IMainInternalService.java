/*
 * MainInternalService implements it from the settings file. The payment callbacks and GameSdk read
 * its region, ids and URLs, and its sendLog forwards to ICoreInternalService.
 */
package com.bytedance.ttgame.main.internal;

import android.content.Context;

import com.bytedance.ttgame.core.SdkConfig;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;

/**
 * The SDK's main service: app context, configuration from the settings file, ids, event log and
 * shared executors.
 */
public interface IMainInternalService {
    Context getAppContext();

    SdkConfig getSdkConfig();

    /** The channel config as a plain object tree (maps and lists); it holds the "pay" section. */
    Object getChannelConfig();

    /** The URL configured under the key (for example "pay_host"), or null. */
    String getUrl(String key);

    /**
     * Each id stays the same across calls and launches, because it is stored on first use.
     */
    String getDeviceId();

    String getInstallId();

    boolean isDebug();

    void sendLog(String event, JSONObject params);

    /** Types 3 (main thread) and 4 (main thread when idle); null for any other type. */
    ExecutorService getExecutor(int type);
}
