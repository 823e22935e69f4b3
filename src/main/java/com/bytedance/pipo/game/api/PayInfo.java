/*
 * Mutable bean the game fills before launchPay. PayLauncher reads its product id to choose the
 * promo path, and copies role, open id, server, extra payload and flag into a PayRequest. Nothing
 * is validated, so any field may be null or zero.
 */
package com.bytedance.pipo.game.api;

/**
 * What the game asks to buy. The game's extra info travels with the order as its extra payload;
 * the target-app mode is the pay's flag.
 */
public class PayInfo {
    private String productId;
    private String roleId;
    private String serverId;
    private String sdkOpenId;
    /**
     * Written by setExtraInfo and read by getExtraPayload. There is no setExtraPayload.
     */
    private String extraPayload;
    private String currency;
    private int amount;
    private String purchaseId;
    private int goodsType;
    private String appRegion;
    private int targetAppType;
    /**
     * One boolean backs both the target-app mode and the flag. setTargetAppMode is its only
     * setter, and getTargetAppMode and getFlag return the same value.
     */
    private boolean flag;
    private int level;
    /**
     * Public, and not copied into the request by PayLauncher. It travels only inside the PayInfo
     * that the request carries.
     */
    public ExtraInfo extra;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getSdkOpenId() {
        return sdkOpenId;
    }

    public void setSdkOpenId(String sdkOpenId) {
        this.sdkOpenId = sdkOpenId;
    }

    public String getExtraPayload() {
        return extraPayload;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraPayload = extraInfo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    /** 3 is a subscription; any other value an in-app product. */
    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public String getAppRegion() {
        return appRegion;
    }

    public void setAppRegion(String appRegion) {
        this.appRegion = appRegion;
    }

    public int getTargetAppType() {
        return targetAppType;
    }

    public boolean getTargetAppMode() {
        return flag;
    }

    public void setTargetAppMode(boolean targetAppMode) {
        this.flag = targetAppMode;
    }

    public boolean getFlag() {
        return flag;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        // Leaves out extra payload, currency, amount, purchase id and region.
        return "PayInfo{productId=" + productId + ", roleId=" + roleId + ", serverId=" + serverId + ", goodsType=" + goodsType + "}";
    }
}
