/*
 * Receives the player's user id and name on a store channel.
 */
package com.bytedance.pipo.iap.listenter;

public interface QueryChannelUserIdListener {
    void onUserDataResponse(String channelUserId, String channelUserName);
}
