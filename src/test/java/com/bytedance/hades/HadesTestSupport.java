/*
 * Shared support for the download tests. init starts TGRPService once with fixed app, device and
 * settings values, and baseUrl lazily starts one local HttpServer that serves byte arrays from
 * FILES by request path. bytes and md5 create and fingerprint test payloads. A test puts a payload
 * into FILES under a path, then fetches baseUrl() plus that path. Both entry points are
 * synchronized, so parallel callers never start the engine or the server twice.
 */
package com.bytedance.hades;

import android.content.Context;

import com.bytedance.hades.tgrp.api.TGRPDepend;
import com.bytedance.hades.tgrp.api.TGRPService;
import com.bytedance.hades.tgrp.impl.TGRPServiceImpl;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;

/** Starts the engine once per JVM (its statics outlive a test) and serves files on 127.0.0.1. */
public final class HadesTestSupport {
    /**
     * Notification shown (1) with a byte threshold of 0, returned from getDownloadSetting.
     */
    public static final String SETTINGS = "{\"show_notification\":1,\"show_bytes_threshold\":0}";
    /**
     * A concurrent map, because server threads read it while tests add entries.
     */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static synchronized void init() {
        // A non-null instance means an earlier test already initialised the engine, so a second
        // call does nothing.
        if (TGRPServiceImpl.instance != null) {
            return;
        }
        final Context app = RuntimeEnvironment.getApplication();
        TGRPService.init(new TGRPDepend() {
            public Context getContext() { return app; }
            public String getAppId() { return "1"; }
            public String getAppChannel() { return "test"; }
            public String getDeviceId() { return "device"; }
            public int getServerRegion() { return 1; }
            public String getDownloadSetting() { return SETTINGS; }
            public boolean canLoadSo() { return true; }
            public String getHadesSoPath() { return ""; }
        });
    }

    /** Base URL of a server that answers FILES by path, honouring "Range: bytes=N-". */
    public static synchronized String baseUrl() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, which baseUrl reads back from the bound
            // address.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = FILES.get(exchange.getRequestURI().getPath());
                String range = exchange.getRequestHeaders().getFirst("Range");
                // Strips every non-digit, so "bytes=500-" gives 500; without a Range header, from
                // is 0.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                if (body == null) {
                    // A length of -1 sends the 404 with no body.
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    // For example, a 2000-byte file asked for with "bytes=500-" gets status 206, a
                    // length of 1500 and bytes 500 to 1999; a request without Range gets 200 and
                    // all 2000 bytes.
                    exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body, from, body.length - from);
                    }
                }
                exchange.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static byte[] bytes(int size, int seed) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // Deterministic per index and seed: i = 2 with seed 9 gives 71, and a different seed
            // shifts every byte.
            data[i] = (byte) (i * 31 + seed);
        }
        return data;
    }

    /**
     * Lower-case hex of the MD5 digest, 32 characters, with each byte padded to two digits.
     */
    public static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
