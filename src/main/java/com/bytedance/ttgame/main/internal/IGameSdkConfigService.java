/*
 * PaymentConfigCallback hands getUniqueId to the payment core as its user id.
 */
package com.bytedance.ttgame.main.internal;

/**
 * Per-session state of the current login flow and the device's unique id.
 */
public interface IGameSdkConfigService {
    void setUiFlag(int flag);

    void setLoginType(String loginType);

    void setLoginWay(String loginWay);

    String getLoginId();

    String getUniqueId();
}
