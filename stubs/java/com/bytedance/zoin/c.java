/*
 * Stand-in for the zoin library's entry (.so decompression). Its load is plain Java: it writes the
 * module's files (assets zoin/<module>/) out into utils.l.b() as the package holds them, marks the
 * module decoded and reports the timing to the monitor callback; a failed decode, a module with no
 * files among them, is a RuntimeException, never an Error.
 */
package com.bytedance.zoin;

import android.app.Application;
import android.os.SystemClock;

import com.bytedance.zoin.model.AbstractModule;
import com.bytedance.zoin.utils.l;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class c {
    private static final c INSTANCE = new c();

    private final Map<String, AbstractModule> modules = new ConcurrentHashMap<>();
    private Application context;
    private d callback;

    public static c a() {
        return INSTANCE;
    }

    public void a(Application app, d callback) {
        this.context = app;
        this.callback = callback;
    }

    public Application getContext() {
        return context;
    }

    public void a(AbstractModule module) {
        modules.put(module.getName(), module);
    }

    public void a(String name, boolean async) {
        AbstractModule module = modules.get(name);
        if (module == null) {
            throw new IllegalStateException("module " + name + " not registered");
        }
        long start = SystemClock.uptimeMillis();
        String folder = "zoin/" + name;
        try {
            String[] files = context.getAssets().list(folder);
            if (files.length == 0) {
                throw new IOException("no files in assets " + folder);
            }
            for (String file : files) {
                try (InputStream in = context.getAssets().open(folder + "/" + file);
                     OutputStream out = new FileOutputStream(new File(l.b(), file))) {
                    in.transferTo(out);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("module " + name + " not decoded", e);
        }
        module.setDecoded(true);
        if (callback != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("module", name);
            data.put("duration", SystemClock.uptimeMillis() - start);
            callback.a(0, data, "load");
        }
    }

    public AbstractModule b(String name) {
        return modules.get(name);
    }
}
