/*
 * Each call asks for a client for one base URL.
 */
package com.bytedance.ttgame.main.internal.net;

import com.bytedance.retrofit2.Retrofit;

public interface IRetrofitService {
    /** A client for the base URL whose create(Class) gives working API interfaces. */
    Retrofit createNewRetrofit(String baseUrl);
}
