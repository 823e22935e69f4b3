package com.ss.android.socialbase.monitor;

import android.util.Log;

import com.ss.android.socialbase.downloader.depend.IDownloadMonitorListener;

import org.json.JSONObject;

/**
 * Stand-in for the socialbase download monitor. The real one uploads download statistics to the
 * monitor hosts; this one has no upload service to reach and logs each event with the app's aid
 * and channel once it has been given its config.
 */
public class b implements IDownloadMonitorListener {
    private static final b INSTANCE = new b();
    private volatile c config;

    public static b getInstance() {
        return INSTANCE;
    }

    public void init(c config) {
        this.config = config;
    }

    @Override
    public void monitorEvent(String scene, JSONObject event) {
        c current = config;
        if (current != null) {
            Log.i("DownloadMonitor", scene + " aid=" + current.getAid() + " channel=" + current.getChannel() + " " + event);
        }
    }
}
