/*
 * Holds process-wide networking singletons for the downloader: the application context, a service
 * handler, two thread pools and an OkHttp client. Every lazy getter uses double-checked locking on
 * the class, so concurrent first calls still build only one instance. initHttpClient sets HttpDns
 * endpoints by server region and then builds the client. That client's DNS resolver asks HttpDns
 * first, orders the addresses by a setting-driven strategy, falls back to system DNS and reports
 * each lookup as an analytics event. Call setAppContext before initHttpClient, because the HttpDns
 * dependency is built from whatever appContext holds at that moment.
 */
package com.bytedance.hades.downloader.impl;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bytedance.hades.downloader.impl.service.DefaultDownloadServiceHandler;
import com.bytedance.hades.downloader.impl.service.IDownloadServiceHandler;
import com.bytedance.hades.downloader.impl.settings.DownloadSetting;
import com.bytedance.hades.downloader.impl.util.AppLogEventReporter;
import com.bytedancehttpdns.httpdns.DnsResult;
import com.bytedancehttpdns.httpdns.DnsTaskInfo;
import com.bytedancehttpdns.httpdns.HttpDns;
import com.bytedancehttpdns.httpdns.Source;

import hades.downloader.HttpDnsDependImpl;
import hades.downloader.HttpUrlConnectionImpl;
import hades.downloader.NamedThreadFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadNetworkManager {
    private static final String LOG_TAG = "Hades-J-DownloadComMan";

    /**
     * The three HttpDns endpoint names are stored with '#' where a '.' belongs, and initHttpClient
     * converts them with replace('#', '.') before passing them to the service.
     */
    private static final String HTTPDNS_HOST_CN_BACKUP = "dig#zjurl#cn";
    private static final String HTTPDNS_HOST_OVERSEAS = "34#102#215#99";
    private static final String HTTPDNS_HOST_MAIN = "dig#bdurl#net";
    private static final int STATUS_OK = 1;
    /**
     * These codes end up in the reported event's err_code, and a successful HttpDns lookup sets 0
     * instead. The code stays -1 when strategy 0 skips HttpDns, becomes -2 when HttpDns returns no
     * addresses, and becomes -3 when anything in the HttpDns path throws.
     */
    private static final int ERR_UNKNOWN = -1;
    private static final int ERR_DNS_FALLBACK = -2;
    private static final int ERR_EXCEPTION = -3;

    /**
     * Set at most once, by the first setAppContext call that receives a non-null context, and
     * never cleared.
     */
    private static volatile Context appContext;
    private static volatile IDownloadServiceHandler serviceHandler;

    /**
     * Created lazily by their getters or by initHttpClient and never replaced afterwards, so
     * volatile is enough for other threads to see the published instance.
     */
    private static volatile ExecutorService cpuExecutor;
    private static volatile ExecutorService ioExecutor;
    private static volatile OkHttpClient httpClient;

    /**
     * Returns null until setAppContext has received a non-null context.
     */
    public synchronized static Context getAppContext() {
        return appContext;
    }

    /**
     * Only the first successful build uses these timeouts, and later calls with other values leave
     * the existing client unchanged.
     */
    public static void initHttpClient(int connectTimeoutMs, int readTimeoutMs) {
        // On API 19 and below only the HttpURLConnection timeouts are stored and httpClient stays
        // null, so callers of getHttpClient must handle null there.
        if (Build.VERSION.SDK_INT <= 19) {
            Log.w(LOG_TAG, "Build.VERSION.SDK_INT <= 19, use HttpURLConnection instead of OKHttp");
            HttpUrlConnectionImpl.connectTimeoutMs = connectTimeoutMs;
            HttpUrlConnectionImpl.readTimeoutMs = readTimeoutMs;
            return;
        }
        if (httpClient == null) {
            synchronized (DownloadNetworkManager.class) {
                if (httpClient == null) {
                    // HttpDns setup is wrapped in catch Throwable so a setup failure is only
                    // logged and the client is still built. Lookups then depend on the fallback
                    // path below.
                    try {
                        // Region 0 gets the main endpoint plus a backup list, and any other region
                        // gets only the overseas endpoint.
                        if (DownloaderImpl.getInstance().config.getServerRegion() == 0) {
                            // 设置主接入点域名
                            HttpDns.getService().setHttpDnsDomain(HTTPDNS_HOST_MAIN.replace('#', '.'));
                            // 设置备用接入点域名列表
                            ArrayList<String> backupHttpDnsDomain = new ArrayList<>();
                            backupHttpDnsDomain.add(HTTPDNS_HOST_CN_BACKUP.replace('#', '.'));
                            HttpDns.getService().a(backupHttpDnsDomain);
                        } else {
                            // 设置海外接入点域名
                            HttpDns.getService().setHttpDnsDomain(HTTPDNS_HOST_OVERSEAS.replace('#', '.'));
                        }
                        // Receives appContext as it is now, which is null if setAppContext has not
                        // run yet.
                        HttpDns.getService().setHttpDnsDepend(new HttpDnsDependImpl(appContext));
                    } catch (Throwable e) {
                        Log.w(LOG_TAG, "HttpDns error, " + e);
                    }
                    // The client speaks only HTTP/1.1, follows redirects and retries on connection
                    // failure.
                    httpClient = new OkHttpClient.Builder()
                            .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                            .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                            .followRedirects(true)
                            .retryOnConnectionFailure(true)
                            .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                            .addNetworkInterceptor(new Interceptor() {
                                @Override
                                public Response intercept(Chain chain) throws IOException {
                                    Response originResponse = chain.proceed(chain.request());
                                    try {
                                        Connection connection = chain.connection();
                                        if (connection != null) {
                                            InetSocketAddress inetSocketAddress = connection.route().socketAddress();
                                            String remoteIp = inetSocketAddress.getAddress().getHostAddress();
                                            int remotePort = inetSocketAddress.getPort();
                                            return originResponse.newBuilder()
                                                    .addHeader("x-net-info.remoteaddr", remoteIp + ":" + remotePort)
                                                    .build();
                                        }
                                    } catch (Throwable e) {
                                        return originResponse;
                                    }
                                    return originResponse;
                                }
                            })
                            .dns(new Dns() {
                                @Override
                                public List<InetAddress> lookup(String host) throws UnknownHostException {
                                    DnsResult dnsResult = null;
                                    List<InetAddress> result = null;
                                    String errMsg = "";
                                    int errCode = ERR_UNKNOWN;
                                    long rttByServer = 0;
                                    long ttl = 0;
                                    int source = -1;
                                    boolean resolved = false;

                                    try {
                                        // 0：不使用 HttpDNS，只用系统解析；2：IPv6 优先；3：IPv6、IPv4 轮流；其他：IPv4 优先
                                        int defaultStrategy = DownloaderImpl.getInstance().config.getServerRegion() == 0 ? 0 : 1;
                                        int httpDnsStrategy = DownloadSetting.getInstance().optInt("httpdns_strategy", defaultStrategy);

                                        if (httpDnsStrategy != 0) {
                                            // Blocks the calling OkHttp thread until HttpDns
                                            // answers.
                                            dnsResult = HttpDns.getService().getHttpDnsResultForHostSyncBlock(host);
                                            // A null result or two empty lists counts as no
                                            // answer, so errCode -2 is recorded and system DNS is
                                            // used.
                                            if (dnsResult == null || (dnsResult.ipv4List.isEmpty() && dnsResult.ipv6List.isEmpty())) {
                                                errCode = ERR_DNS_FALLBACK;// fallback
                                            } else {
                                                // Source, rtt and ttl are kept only for the event
                                                // report.
                                                source = dnsResult.source.ordinal();
                                                rttByServer = dnsResult.rtt;
                                                ttl = dnsResult.ttl;

                                                result = new ArrayList<>(dnsResult.ipv4List.size() + dnsResult.ipv6List.size());
                                                switch (httpDnsStrategy) {
                                                    // Interleaves the lists up to the shorter length,
                                                    // then appends the rest of the longer one. With ipv6
                                                    // [a,b] and ipv4 [x,y,z], needIndex is 2, tail is
                                                    // ipv4 and the order is a,x,b,y,z. With ipv6 [a,b,c]
                                                    // and ipv4 [x], needIndex is 1, tail is ipv6 and the
                                                    // order is a,x,b,c.
                                                    case 3: {//轮流尝试 v4、v6
                                                        int needIndex = dnsResult.ipv6List.size();
                                                        // When both lists have equal size, tail stays ipv4
                                                        // and the second loop adds nothing.
                                                        List<String> tail = dnsResult.ipv4List;
                                                        if (dnsResult.ipv4List.size() < needIndex) {
                                                            needIndex = dnsResult.ipv4List.size();
                                                            tail = dnsResult.ipv6List;
                                                        }
                                                        for (int i = 0; i < needIndex; i++) {
                                                            // 这里ipv6 ip上前面
                                                            result.add(InetAddress.getByName(dnsResult.ipv6List.get(i)));
                                                            result.add(InetAddress.getByName(dnsResult.ipv4List.get(i)));
                                                        }
                                                        for (int i = needIndex; i < tail.size(); i++) {
                                                            result.add(InetAddress.getByName(tail.get(i)));
                                                        }
                                                        break;
                                                    }
                                                    case 2: {//ipv6 优先
                                                        for (String host6 : dnsResult.ipv6List) {
                                                            result.add(InetAddress.getByName(host6));
                                                        }
                                                        for (String host4 : dnsResult.ipv4List) {
                                                            result.add(InetAddress.getByName(host4));
                                                        }
                                                        break;
                                                    }
                                                    // Strategy 1 and every value other than 0, 2 and 3
                                                    // land here.
                                                    default: {//ipv4 优先
                                                        for (String host4 : dnsResult.ipv4List) {
                                                            result.add(InetAddress.getByName(host4));
                                                        }
                                                        for (String host6 : dnsResult.ipv6List) {
                                                            result.add(InetAddress.getByName(host6));
                                                        }
                                                    }
                                                }
                                                // These are reached only after every string has been
                                                // converted. If getByName throws midway, resolved
                                                // stays false and the partial list is replaced by
                                                // the system lookup.
                                                errCode = 0;
                                                resolved = true;
                                            }
                                        }
                                    } catch (Throwable t) {
                                        errCode = ERR_EXCEPTION;
                                        // Any Throwable, including a bad address string or a
                                        // settings failure, is swallowed here so the system lookup
                                        // below can still run.
                                        t.printStackTrace();
                                        errMsg = t.toString();
                                    }

                                    try {
                                        // HttpDNS 未得到结果时回退到系统解析
                                        if (!resolved) {
                                            result = Dns.SYSTEM.lookup(host);
                                        }
                                    } finally {
                                        String taskInfo = "";
                                        // Task details are attached only when HttpDns returned a
                                        // non-empty task list and either the lookup failed or the
                                        // source ordinal is at or after LOCALDNS_REQUEST.
                                        if (dnsResult != null && dnsResult.taskInfoList != null && !dnsResult.taskInfoList.isEmpty()
                                                && (errCode != 0 || source >= Source.LOCALDNS_REQUEST.ordinal())) {
                                            try {
                                                JSONArray taskInfoArray = new JSONArray();
                                                JSONObject taskInfoJson;
                                                for (DnsTaskInfo dnsTaskInfo : dnsResult.taskInfoList) {
                                                    taskInfoJson = new JSONObject();
                                                    taskInfoJson.put("netError", dnsTaskInfo.getNetError());
                                                    taskInfoJson.put("duration", dnsTaskInfo.getDuration());
                                                    taskInfoJson.put("type", dnsTaskInfo.getType());
                                                    taskInfoArray.put(taskInfoJson);
                                                }
                                                // Each task is stored as an object with netError,
                                                // duration and type, for example
                                                // [{"netError":0,"duration":35,"type":1}].
                                                taskInfo = taskInfoArray.toString();
                                            } catch (JSONException e) {
                                                // A serialization failure drops only the task
                                                // details, and the event is still sent.
                                                taskInfo = "";
                                            }
                                        }
                                        StringBuilder ipBuilder = new StringBuilder();
                                        if (result != null) {
                                            for (InetAddress address : result) {
                                                ipBuilder.append(address.getHostAddress() + ";");
                                            }
                                        }

                                        JSONObject eventParams = new JSONObject();
                                        try {
                                            eventParams.put("host_name", host);
                                            eventParams.put("ip_list", ipBuilder.toString());
                                            eventParams.put("source", source);
                                            eventParams.put("err_code", errCode);
                                            eventParams.put("err_msg", errMsg);
                                            eventParams.put("task_info", taskInfo);
                                            eventParams.put("rtt", rttByServer);
                                            eventParams.put("ttl", ttl);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        AppLogEventReporter.reportEvent("download_http_dns", eventParams);
                                    }
                                    return result;
                                }
                            }).build();
                }
            }
        }
    }

    /**
     * The first non-null context wins, and its application context is stored so no Activity is
     * retained. Later calls are ignored.
     */
    public synchronized static void setAppContext(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Creates a DefaultDownloadServiceHandler on the first call and returns that same instance
     * afterwards.
     */
    public static IDownloadServiceHandler getServiceHandler() {
        if (serviceHandler == null) {
            synchronized (DownloadNetworkManager.class) {
                if (serviceHandler == null) {
                    serviceHandler = new DefaultDownloadServiceHandler();
                }
            }
        }
        return serviceHandler;
    }

    public static ExecutorService getCpuExecutor() {
        if (cpuExecutor == null) {
            synchronized (DownloadNetworkManager.class) {
                if (cpuExecutor == null) {
                    // A single thread with an unbounded queue runs tasks one at a time in
                    // submission order.
                    ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(1,
                            1, 8L, TimeUnit.SECONDS, new LinkedBlockingQueue()
                            , new NamedThreadFactory("HADES-CPU-J", true));
                    try {
                        // Lets the only thread exit after 8 idle seconds, so the pool holds no
                        // thread while unused.
                        poolExecutor.allowCoreThreadTimeOut(true);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    cpuExecutor = poolExecutor;
                }
            }
        }
        return cpuExecutor;
    }

    public static ExecutorService getIoExecutor() {
        if (ioExecutor == null) {
            synchronized (DownloadNetworkManager.class) {
                if (ioExecutor == null) {
                    // The pool size is read once, at first use, so later changes to
                    // "max_download_thread_count" do not resize the pool. A value below 1 makes
                    // the ThreadPoolExecutor constructor throw IllegalArgumentException, and
                    // ioExecutor stays null.
                    int threadCount = DownloadSetting.getInstance().optInt("max_download_thread_count", 4);
                    // Core and maximum sizes are equal and the queue is unbounded, so at most
                    // threadCount downloads run at once and the rest wait in the queue.
                    ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(threadCount,
                            threadCount, 6L, TimeUnit.SECONDS, new LinkedBlockingQueue()
                            , new NamedThreadFactory("Hades-IO-J", true));
                    try {
                        // Idle threads exit after 6 seconds, including core threads.
                        poolExecutor.allowCoreThreadTimeOut(true);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    ioExecutor = poolExecutor;
                }
            }
        }
        return ioExecutor;
    }

    public static OkHttpClient getHttpClient() {
        // Returns null before initHttpClient has run, and always on API 19 and below.
        return httpClient;
    }
}
