/*
 * Stand-in for the TTNet network stack (com.bytedance.ttnet): the depend the host app hands in.
 */
package com.bytedance.ttnet;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public interface e {
    Context getContext();

    int getAppId();

    int checkHttpRequestException(Throwable throwable, String[] strArr);

    Map<String, String> getTTNetServiceDomainMap();

    String executeGet(int i, String url);

    String getApiIHostPrefix();

    String getCdnHostSuffix();

    String[] getConfigServers();

    ArrayList<String> getCookieFlushPathList();

    Map<String, String> getHostReverseMap();

    String getHostSuffix();

    int getProviderInt(Context context, String key, int defaultValue);

    String getProviderString(Context context, String key, String defaultValue);

    String getShareCookieMainDomain();

    boolean isCronetPluginInstalled();

    boolean isPrivateApiAccessEnabled();

    void mobOnEvent(Context context, String str, String str2, JSONObject jSONObject);

    void monitorLogSend(String str, JSONObject jSONObject);

    void onAppConfigUpdated(Context context, JSONObject appConfig);

    void onColdStartFinish();

    void onNetConfigUpdate(JSONObject netConfig, boolean z);

    void onShareCookieConfigUpdated(String shareCookieConfig);

    void saveMapToProvider(Context context, Map<String, ?> map);
}
