/*
 * DeviceIdLoginCallback reads userId, userType and token from data on success, and only gsdkError
 * on failure.
 */
package com.bytedance.ttgame.sdk.module.account.api;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo;

/**
 * A login answer of the account server: the user on success, gsdkError always.
 */
public class TTUserInfoResult {
    public GSDKError gsdkError;
    public TTUserInfo data;
}
