package com.bytedance.ttnet;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.mime.TypedInput;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the network stack's generic API: a streamed GET of a path relative to the base url
 * that com.bytedance.ttnet.utils.d was given, with query parameters, headers and per-request
 * options (a com.bytedance.ttnet.http.e).
 */
public interface INetworkApi {
    Call<TypedInput> downloadFile(boolean addCommonParams, int retryCount, String relativeUrl,
                                  Map<String, String> queryMap, List<Header> headers, Object extraInfo);
}
