/*
 * Stand-in for the network library's retrofit2 (com.bytedance.retrofit2), written from its callers:
 * API interfaces become working HTTP calls through okhttp3.
 */
package com.bytedance.retrofit2;

public interface Callback<T> {
    /** Any HTTP answer, successful or not. */
    void onResponse(Call<T> call, SsResponse<T> response);

    /** No answer: network error, cancel, or a body that could not be converted. */
    void onFailure(Call<T> call, Throwable t);
}
