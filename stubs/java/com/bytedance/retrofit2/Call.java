/*
 * Stand-in for the network library's retrofit2 (com.bytedance.retrofit2), written from its callers:
 * API interfaces become working HTTP calls through okhttp3.
 */
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Request;

import java.io.IOException;

/** One HTTP request of an API interface method; run once, synchronously or in the background. */
public interface Call<T> {
    SsResponse<T> execute() throws IOException;

    /** Runs in the background; the callback is called on the main thread. */
    void enqueue(Callback<T> callback);

    void cancel();

    boolean isCanceled();

    Request request();
}
