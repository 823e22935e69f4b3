/*
 * Callbacks arrive through addPushCallback; PushService ignores a null one.
 */
package com.bytedance.ttgame.module.push.api;

/** Gets each push click. */
public interface IPushCallback {
    void onReceivedPush(PushInfo info);
}
