/*
 * Host source of device and install ids; PaymentConfig falls back to its own values when either
 * method returns null.
 */
package com.bytedance.pipo.payment.common.lib.callback;

public interface DeviceCallback {
    String getDeviceId();

    String getInstallId();
}
