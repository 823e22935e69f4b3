/*
 * Stand-in for the HttpDNS client library (com.bytedancehttpdns). The real service asks its
 * DNS-over-HTTP servers; this one answers from the system resolver, marked LOCALDNS_REQUEST.
 */
package com.bytedancehttpdns.httpdns;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;

public class HttpDns {
    private static final HttpDns INSTANCE = new HttpDns();

    private volatile String httpDnsDomain;
    private volatile ArrayList<String> backupDomains = new ArrayList<>();
    private volatile HttpDnsDepend depend;

    public static HttpDns getService() {
        return INSTANCE;
    }

    public void setHttpDnsDomain(String domain) {
        httpDnsDomain = domain;
    }

    /** Sets the backup access-point domains. */
    public void a(ArrayList<String> domains) {
        backupDomains = domains;
    }

    public void setHttpDnsDepend(HttpDnsDepend depend) {
        this.depend = depend;
    }

    /** Resolves the host on the calling thread; null when it cannot be resolved. */
    public DnsResult getHttpDnsResultForHostSyncBlock(String host) {
        long start = System.currentTimeMillis();
        DnsResult result = new DnsResult();
        result.source = Source.LOCALDNS_REQUEST;
        int netError = 0;
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                (address instanceof Inet6Address ? result.ipv6List : result.ipv4List).add(address.getHostAddress());
            }
        } catch (Exception e) {
            netError = -1;
        }
        result.rtt = System.currentTimeMillis() - start;
        result.taskInfoList.add(new DnsTaskInfo(netError, result.rtt, Source.LOCALDNS_REQUEST.ordinal()));
        return netError == 0 ? result : null;
    }
}
