/*
 * Supplies the values TTNet asks for once TTNetInitializer passes an instance to
 * TTNetInit.setTTNetDepend. The context and numeric app id come from the constructor arguments,
 * and the service domain map points three services at the loopback address. Every other callback
 * either returns a constant (empty string, zero, empty array, null or true) or ignores its
 * arguments and does nothing.
 */
package com.bytedance.hades.downloader.impl.ttnet;

import android.content.Context;

import com.bytedance.hades.downloader.api.DownloaderDepend;
import com.bytedance.ttnet.e;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TTNetDependImpl implements e {
    private static final String LOCALHOST = "127.0.0.1";
    /**
     * Kept exactly as passed in; unlike CronetDependAdapter, this class does not switch to the
     * application context.
     */
    private Context context;
    private DownloaderDepend depend;

    public TTNetDependImpl(Context context, DownloaderDepend depend) {
        this.context = context;
        this.depend = depend;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public int getAppId() {
        // Parses the depend's app id string. "1234" gives 1234, while null, "" or "abc" all fall
        // to the catch and yield 0.
        try {
            return Integer.parseInt(depend.getAppId());
        } catch (Throwable e) {
        }
        return 0;
    }

    @Override
    public int checkHttpRequestException(Throwable throwable, String[] strArr) {
        return 0;
    }

    @Override
    public Map<String, String> getTTNetServiceDomainMap() {
        // A new HashMap is built on every call. The httpdns, netlog and boe keys all map to
        // 127.0.0.1.
        Map<String, String> map = new HashMap<>();
        map.put("httpdns", LOCALHOST);
        map.put("netlog", LOCALHOST);
        map.put("boe", LOCALHOST);
        return map;
    }

    @Override
    public String executeGet(int i, String url) {
        return "";
    }

    @Override
    public String getApiIHostPrefix() {
        return "";
    }

    /**
     * Returns null, unlike the neighbouring host getters, which return an empty string.
     */
    @Override
    public String getCdnHostSuffix() {
        return null;
    }

    @Override
    public String[] getConfigServers() {
        return new String[0];
    }

    @Override
    public ArrayList<String> getCookieFlushPathList() {
        return null;
    }

    @Override
    public Map<String, String> getHostReverseMap() {
        return null;
    }

    @Override
    public String getHostSuffix() {
        return "";
    }

    /**
     * Ignores both key and defaultValue. It returns 0 here, and the string variant returns "".
     */
    @Override
    public int getProviderInt(Context context, String key, int defaultValue) {
        return 0;
    }

    @Override
    public String getProviderString(Context context, String key, String defaultValue) {
        return "";
    }

    @Override
    public String getShareCookieMainDomain() {
        return "";
    }

    /**
     * Both flags are constant true, independent of device or build.
     */
    @Override
    public boolean isCronetPluginInstalled() {
        return true;
    }

    @Override
    public boolean isPrivateApiAccessEnabled() {
        return true;
    }

    /**
     * This and the following event, monitor and config callbacks discard their arguments, so
     * nothing TTNet reports or pushes is stored or forwarded.
     */
    @Override
    public void mobOnEvent(Context context, String str, String str2, JSONObject jSONObject) {

    }

    @Override
    public void monitorLogSend(String str, JSONObject jSONObject) {

    }

    @Override
    public void onAppConfigUpdated(Context context, JSONObject appConfig) {

    }

    @Override
    public void onColdStartFinish() {

    }

    @Override
    public void onNetConfigUpdate(JSONObject netConfig, boolean z) {

    }

    @Override
    public void onShareCookieConfigUpdated(String shareCookieConfig) {

    }

    @Override
    public void saveMapToProvider(Context context, Map<String, ?> map) {

    }

}
