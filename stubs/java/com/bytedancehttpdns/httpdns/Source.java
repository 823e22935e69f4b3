/*
 * Stand-in for the HttpDNS client library (com.bytedancehttpdns): where a result came from.
 * Ordinal order matters to callers: sources from LOCALDNS_REQUEST on are fallbacks.
 */
package com.bytedancehttpdns.httpdns;

public enum Source {
    CACHE, HTTPDNS_REQUEST, LOCALDNS_REQUEST
}
