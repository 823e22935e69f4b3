/*
 * Stand-in for the zoin library's monitor callback (the .so decompression library's event sink).
 * Subclasses receive each load event; the base class only logs it.
 */
package com.bytedance.zoin;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.Executor;

public class d {
    protected SharedPreferences preferences;
    protected Executor executor;

    public void a(int code, Map<String, ?> data, String source) {
        Log.d("Zoin", "event " + code + " from " + source + ": " + data);
    }

    public void a(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void a(Executor executor) {
        this.executor = executor;
    }
}
