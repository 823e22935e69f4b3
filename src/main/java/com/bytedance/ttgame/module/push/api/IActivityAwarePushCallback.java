/*
 * Extends IPushCallback with an overload that takes the activity, so an implementation has both
 * onReceivedPush forms.
 */
package com.bytedance.ttgame.module.push.api;

import android.app.Activity;

/** A push callback that also gets the activity that took the click (null once it is gone). */
public interface IActivityAwarePushCallback extends IPushCallback {
    void onReceivedPush(Activity activity, PushInfo info);
}
