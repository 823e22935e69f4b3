/*
 * Builds a new client on every call, so nothing is shared between callers.
 */
package com.bytedance.ttgame.main.internal.net;

import com.bytedance.retrofit2.Retrofit;

public class RetrofitService implements IRetrofitService {
    @Override
    public Retrofit createNewRetrofit(String baseUrl) {
        return new Retrofit(baseUrl);
    }
}
