package com.ss.android.socialbase.downloader.setting;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the socialbase downloader's settings: the global object and one object per task id. */
public final class DownloadSetting {
    private static final Map<Integer, JSONObject> TASK_SETTINGS = new ConcurrentHashMap<>();

    private DownloadSetting() {
    }

    public static JSONObject getGlobalSettings() {
        IDownloadSetting setting = DownloadComponentManager.getDownloadSetting();
        JSONObject settings = setting == null ? null : setting.get();
        return settings == null ? new JSONObject() : settings;
    }

    public static void addTaskDownloadSetting(int id, JSONObject settings) {
        if (settings != null) {
            TASK_SETTINGS.put(id, settings);
        }
    }

    /** The task's own settings, or the global ones when the task has none. */
    public static JSONObject obtain(int id) {
        JSONObject settings = TASK_SETTINGS.get(id);
        return settings == null ? getGlobalSettings() : settings;
    }
}
