/*
 * Both calls take the current Activity and answer through an ICallback: isAuthenticated with a
 * GSDKError, getSessionId with a SessionIdResult.
 */
package com.bytedance.ttgame.sdk.module.account.platform.api;

import android.app.Activity;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.sdk.module.account.platform.pojo.SessionIdResult;

/**
 * The platform's side of seamless login: whether the player is signed in, and a session id for
 * the account server.
 */
public interface IThirdSeamlessService {
    void isAuthenticated(Activity activity, ICallback<GSDKError> callback);

    void getSessionId(Activity activity, ICallback<SessionIdResult> callback);
}
