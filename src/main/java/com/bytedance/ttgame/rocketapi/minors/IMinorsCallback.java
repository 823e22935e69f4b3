/*
 * Unlike the account callbacks, a failure carries a GSDKError and a success a raw string.
 */
package com.bytedance.ttgame.rocketapi.minors;

import com.bytedance.ttgame.base.GSDKError;

/** A minors' limit result: the server's answer, or the error. */
public interface IMinorsCallback {
    void onSuccess(String result);

    void onFailed(GSDKError error);
}
