/*
 * Stand-in for the HttpDNS client library (com.bytedancehttpdns): what the host app supplies.
 */
package com.bytedancehttpdns.httpdns;

import android.content.Context;

public interface HttpDnsDepend {
    Context getContext();
}
