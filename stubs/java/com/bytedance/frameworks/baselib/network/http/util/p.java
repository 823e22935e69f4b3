package com.bytedance.frameworks.baselib.network.http.util;

import android.net.Uri;
import android.util.Pair;

import java.util.Map;

/** Stand-in for the network stack's url helper. */
public final class p {
    private p() {
    }

    /**
     * Splits a url into (scheme://authority, path) and puts its query parameters into outQuery:
     * "http://h:1/a/b?x=1" gives ("http://h:1", "/a/b") and {x=1}.
     */
    public static Pair<String, String> a(String url, Map<String, String> outQuery) {
        Uri uri = Uri.parse(url);
        if (outQuery != null) {
            for (String name : uri.getQueryParameterNames()) {
                outQuery.put(name, uri.getQueryParameter(name));
            }
        }
        String path = uri.getEncodedPath();
        return new Pair<>(uri.getScheme() + "://" + uri.getEncodedAuthority(), path == null || path.isEmpty() ? "/" : path);
    }
}
