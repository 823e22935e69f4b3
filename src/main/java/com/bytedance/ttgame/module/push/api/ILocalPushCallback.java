/*
 * PushService calls onFailed with code -1 when there is no app context, and otherwise onSuccess
 * with the UUID key.
 */
package com.bytedance.ttgame.module.push.api;

import com.bytedance.ttgame.base.GSDKError;

/** Result of adding a local notification: its key, or why it could not be scheduled. */
public interface ILocalPushCallback {
    void onSuccess(String key);

    void onFailed(GSDKError error);
}
