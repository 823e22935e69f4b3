/*
 * Channel-neutral record of a store purchase. Subclasses fill the protected fields when built and
 * decide, through isOrderStateSuccess, whether the channel's state means paid. Only extraScene can
 * change afterwards, through its setter; every other field is read-only to outside code.
 */
package com.bytedance.pipo.iap.model;

import com.bytedance.pipo.iap.enums.ExtraScene;

/**
 * A purchase as a store channel records it.
 */
public abstract class AbsIapChannelOrderData {
    protected String channelOrderId;
    protected String productId;
    protected boolean isSubscription;
    protected String obAccount;
    protected String obProfile;
    protected boolean isOrderFromOtherSystem;
    /**
     * channelUserId starts empty rather than null, so readers get an empty string if no subclass
     * sets it.
     */
    protected String channelUserId = "";
    protected String channelToken;
    protected boolean isAcknowledged;
    /**
     * orderState holds the channel's own state code, which is why only the subclass interprets it.
     */
    protected int orderState;
    /**
     * Orders default to the Restore scene until a caller sets another one.
     */
    protected ExtraScene extraScene = ExtraScene.Restore;

    public String getChannelOrderId() {
        return channelOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isSubscription() {
        return isSubscription;
    }

    public String getObAccount() {
        return obAccount;
    }

    public String getObProfile() {
        return obProfile;
    }

    public boolean isOrderFromOtherSystem() {
        return isOrderFromOtherSystem;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public boolean isAcknowledged() {
        return isAcknowledged;
    }

    public int getOrderState() {
        return orderState;
    }

    public abstract boolean isOrderStateSuccess();

    public ExtraScene getExtraScene() {
        return extraScene;
    }

    public void setExtraScene(ExtraScene extraScene) {
        this.extraScene = extraScene;
    }
}
