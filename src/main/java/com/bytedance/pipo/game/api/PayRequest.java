/*
 * Fluent builder in which every setter returns this, so PayLauncher builds the request in one
 * chain. Only id is final. GameCore receives the finished request, and the getters return each
 * field unchanged.
 */
package com.bytedance.pipo.game.api;

/**
 * One pay request inside the stack, identified by its id (uptime millis at creation). payInfo is
 * set for a pay the game started; orders rebuilt from Google or the cache carry only the ids.
 */
public class PayRequest {
    /**
     * Fixed at construction. PayLauncher passes SystemClock.uptimeMillis(), so the value counts
     * millis since boot.
     */
    private final long id;
    private boolean retry;
    private String roleId;
    private String sdkOpenId;
    private String serverId;
    private String extraPayload;
    /**
     * Copied from PayInfo.getFlag, which is the same boolean as the target-app mode.
     */
    private boolean flag;
    /**
     * PayLauncher never sets appId, so it stays null on the requests it builds.
     */
    private String appId;
    private PayInfo payInfo;

    public PayRequest(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public PayRequest setRetry(boolean retry) {
        this.retry = retry;
        return this;
    }

    public PayRequest setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public PayRequest setSdkOpenId(String sdkOpenId) {
        this.sdkOpenId = sdkOpenId;
        return this;
    }

    public PayRequest setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public PayRequest setExtraPayload(String extraPayload) {
        this.extraPayload = extraPayload;
        return this;
    }

    public PayRequest setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    public PayRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public PayRequest setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
        return this;
    }

    /** Whether a failed token upload is tried again. */
    public boolean isRetry() {
        return retry;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getSdkOpenId() {
        return sdkOpenId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getExtraPayload() {
        return extraPayload;
    }

    public boolean getFlag() {
        return flag;
    }

    public String getAppId() {
        return appId;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }
}
