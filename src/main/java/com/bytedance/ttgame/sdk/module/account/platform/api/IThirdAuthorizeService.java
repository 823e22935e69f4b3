/*
 * Each platform's implementation gets a Context in init and starts authorization from an Activity,
 * with a map of parameters and a callback.
 */
package com.bytedance.ttgame.sdk.module.account.platform.api;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.account.platform.base.a_2;
import com.bytedance.sdk.account.platform.base.b;

import java.util.Map;

/**
 * Authorization with a third-party platform for the login button; one implementation per
 * platform, told apart by its ServiceVariant.
 */
public interface IThirdAuthorizeService {
    void init(Context context);

    a_2 sendAuth(Activity activity, Map<String, Object> map, b callback);

    boolean isParamsConfigured();
}
