/*
 * Immutable tuple of the channel an account belongs to plus that account's id and name; all three
 * public final fields are set once in the constructor.
 */
package com.bytedance.pipo.iap.model;

/**
 * The player's account on a store channel.
 */
public class IapChannelUserData {
    public final IapPaymentMethod paymentMethod;
    public final String channelUserId;
    public final String channelUserName;

    public IapChannelUserData(IapPaymentMethod paymentMethod, String channelUserId, String channelUserName) {
        this.paymentMethod = paymentMethod;
        this.channelUserId = channelUserId;
        this.channelUserName = channelUserName;
    }
}
