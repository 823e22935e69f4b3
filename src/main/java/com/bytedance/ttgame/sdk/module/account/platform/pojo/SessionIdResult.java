/*
 * Plain data, no logic: a success fills the two ids, and onFailed handlers read only gsdkError.
 */
package com.bytedance.ttgame.sdk.module.account.platform.pojo;

import com.bytedance.ttgame.base.GSDKError;

/**
 * The platform's session for seamless login: player id and session id, or the failure.
 */
public class SessionIdResult {
    public GSDKError gsdkError;
    public String playerId;
    public String sessionId;
}
