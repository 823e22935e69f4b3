/*
 * Keeps the current TTUserInfo through a setter and getter pair, and offers two init steps that
 * each take an Android Context.
 */
package com.bytedance.ttgame.module.account.toutiao.account.api;

import android.content.Context;

/**
 * Account internals: the logged-in user, and the start of the account's storage and auth
 * services.
 */
public interface ITTAccountInternalApi {
    void setTTUserInfo(TTUserInfo ttUserInfo);

    TTUserInfo getTTUserInfo();

    void initSpManager(Context context);

    void initAuthService(Context context);
}
