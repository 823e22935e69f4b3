/*
 * Supported store channels, each carrying the lowercase string name used for it.
 */
package com.bytedance.pipo.iap.model;

public enum IapPaymentMethod {
    GOOGLE("google"),
    AMAZON("amazon");

    public final String channelName;

    IapPaymentMethod(String channelName) {
        this.channelName = channelName;
    }
}
