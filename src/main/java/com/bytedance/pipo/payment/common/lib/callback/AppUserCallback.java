/*
 * Host-supplied callback; IapConfiguration keeps one as userIdProvider.
 */
package com.bytedance.pipo.payment.common.lib.callback;

/**
 * Gives the merchant's user id of the signed-in player.
 */
public interface AppUserCallback {
    String getUserId();
}
