/*
 * The game-facing seamless login, answering every call through IAccountCallback. The
 * SeamlessLoginInfo given to seamlessLogin is one of the accounts that getSeamlessLoginAccounts
 * returned.
 */
package com.bytedance.ttgame.rocketapi.seamless;

import android.app.Activity;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.rocketapi.account.IAccountCallback;
import com.bytedance.ttgame.rocketapi.account.UserInfoResult;
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginInfo;
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginResult;
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessUnlinkInfo;

/**
 * Seamless login for the game: the accounts linked to the Play Games player, login with one of
 * them, and linking or unlinking the current account.
 */
public interface ISeamlessLoginService {
    boolean isSeamlessLoginEnabled();

    void getSeamlessLoginAccounts(Activity activity, IAccountCallback<SeamlessLoginResult> callback);

    /**
     * The answer is a UserInfoResult, the form DeviceIdLoginCallback builds from the account
     * server's reply.
     */
    void seamlessLogin(SeamlessLoginInfo info, IAccountCallback<UserInfoResult> callback);

    void linkSeamlessAccount(Activity activity, IAccountCallback<GSDKError> callback);

    /**
     * UnlinkAccountCallback reports the scene from info when an unlink fails.
     */
    void unlinkSeamlessAccount(Activity activity, SeamlessUnlinkInfo info, IAccountCallback<GSDKError> callback);
}
