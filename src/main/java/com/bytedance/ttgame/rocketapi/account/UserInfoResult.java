/*
 * Plain public fields; DeviceIdLoginCallback fills all four on success but only gsdkError on
 * failure.
 */
package com.bytedance.ttgame.rocketapi.account;

import com.bytedance.ttgame.base.GSDKError;

/**
 * The logged-in user as the game sees it; gsdkError tells success (code 0) or the failure.
 */
public class UserInfoResult {
    public GSDKError gsdkError;
    public long userId;
    public int userType;
    public String token;
}
