package com.ss.android.socialbase.downloader.setting;

import org.json.JSONObject;

/** Stand-in for the socialbase downloader's settings source: gives the global settings object. */
public interface IDownloadSetting {
    JSONObject get();
}
