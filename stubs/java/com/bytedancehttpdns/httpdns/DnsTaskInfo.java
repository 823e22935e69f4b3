/*
 * Stand-in for the HttpDNS client library (com.bytedancehttpdns): one lookup attempt.
 */
package com.bytedancehttpdns.httpdns;

public class DnsTaskInfo {
    private final int netError;
    private final long duration;
    private final int type;

    public DnsTaskInfo(int netError, long duration, int type) {
        this.netError = netError;
        this.duration = duration;
        this.type = type;
    }

    public int getNetError() {
        return netError;
    }

    public long getDuration() {
        return duration;
    }

    public int getType() {
        return type;
    }
}
