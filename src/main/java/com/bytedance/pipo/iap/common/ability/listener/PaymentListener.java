package com.bytedance.pipo.iap.common.ability.listener;

/**
 * A host listener on a channel's payments, kept by the channel.
 */
public interface PaymentListener {
}
