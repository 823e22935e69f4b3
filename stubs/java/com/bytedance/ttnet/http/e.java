package com.bytedance.ttnet.http;

/**
 * Stand-in for the network stack's per-request options: timeouts in milliseconds and a speed limit
 * in bytes per second (0 = none).
 */
public class e {
    public long throttle_net_speed;
    public long timeout_connect;
    public long timeout_read;
    public long timeout_write;
    public long socket_connect_timeout;
    public long socket_read_timeout;
    public long socket_write_timeout;
}
