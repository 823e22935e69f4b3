/*
 * accounts starts as an empty list, so a result with no accounts can still be sized and iterated,
 * as GetAccountsCallback does.
 */
package com.bytedance.ttgame.rocketapi.seamless.pojo;

import com.bytedance.ttgame.base.GSDKError;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts linked to the Play Games player; gsdkError tells success (code 0) or the failure.
 */
public class SeamlessLoginResult {
    public GSDKError gsdkError;
    public List<SeamlessLoginInfo> accounts = new ArrayList<>();
}
