/*
 * Matches ISeamlessLoginService method for method, except that login answers with
 * TTUserInfoResult. DeviceIdLoginCallback looks this service up through ModuleManager and converts
 * that answer.
 */
package com.bytedance.ttgame.sdk.module.account.api;

import android.app.Activity;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.rocketapi.account.IAccountCallback;
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginInfo;
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginResult;
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessUnlinkInfo;

/**
 * Seamless login against the account server, behind the game-facing ISeamlessLoginService.
 */
public interface ITTSeamlessLoginService {
    boolean isSeamlessLoginEnabled();

    void getSeamlessLoginAccounts(Activity activity, IAccountCallback<SeamlessLoginResult> callback);

    /**
     * DeviceIdLoginCallback passes the game's SeamlessLoginInfo here unchanged.
     */
    void seamlessLogin(SeamlessLoginInfo loginInfo, IAccountCallback<TTUserInfoResult> callback);

    void linkSeamlessAccount(Activity activity, IAccountCallback<GSDKError> callback);

    void unlinkSeamlessAccount(Activity activity, SeamlessUnlinkInfo unlinkInfo, IAccountCallback<GSDKError> callback);
}
