/*
 * Immutable value whose fields are set once by the constructor; the host is read through getHost,
 * while the flag and region are public final fields.
 */
package com.bytedance.pipo.payment.common.lib.configuration;

import com.bytedance.pipo.payment.common.lib.enums.Region;

/**
 * The trade server: its host (scheme and authority), whether it is the test environment, and the
 * region it serves.
 */
public class ServerConfiguration {
    public final boolean isBoe;
    private final String host;
    public final Region region;

    public ServerConfiguration(boolean isBoe, String host, Region region) {
        this.isBoe = isBoe;
        this.host = host;
        this.region = region;
    }

    public String getHost() {
        return host;
    }
}
