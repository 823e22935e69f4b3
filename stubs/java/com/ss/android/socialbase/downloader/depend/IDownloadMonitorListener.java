package com.ss.android.socialbase.downloader.depend;

import org.json.JSONObject;

/** Stand-in for the socialbase downloader's monitor hook: told the end of each monitored download. */
public interface IDownloadMonitorListener {
    void monitorEvent(String scene, JSONObject event);
}
