/*
 * Holds the current login flow in volatile fields, so any thread reads the latest value; the login
 * id is null until the first setLoginType. The unique id is not held here but read from the shared
 * id store, which keeps it after first use.
 */
package com.bytedance.ttgame.main.internal;

import java.util.UUID;

public class GameSdkConfigService implements IGameSdkConfigService {
    private volatile int uiFlag;
    private volatile String loginType;
    private volatile String loginWay;
    private volatile String loginId;

    @Override
    public void setUiFlag(int flag) {
        uiFlag = flag;
    }

    /** A login type starts a new login, which gets a new login id. */
    @Override
    public void setLoginType(String loginType) {
        this.loginType = loginType;
        loginId = UUID.randomUUID().toString();
    }

    @Override
    public void setLoginWay(String loginWay) {
        this.loginWay = loginWay;
    }

    @Override
    public String getLoginId() {
        return loginId;
    }

    @Override
    public String getUniqueId() {
        return MainInternalService.storedId("unique_id");
    }
}
