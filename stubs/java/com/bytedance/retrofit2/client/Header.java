/*
 * Stand-in for the network library's retrofit2 (com.bytedance.retrofit2), written from its callers:
 * API interfaces become working HTTP calls through okhttp3.
 */
package com.bytedance.retrofit2.client;

public final class Header {
    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
