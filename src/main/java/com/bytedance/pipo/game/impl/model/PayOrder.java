/*
 * Holds one order's request, ids, Google purchase data and progress through the pay flow. The
 * constructor seeds product id, user id and extra payload from the request, and later setters
 * overwrite them as the server and Google answer; the id setters return the order so calls can be
 * chained. The status field is volatile, so a mark made on one thread is seen by checks on
 * another. The marks do not look at the current status, so they are accepted in any order.
 */
package com.bytedance.pipo.game.impl.model;

import com.bytedance.pipo.game.PayResultReporter;
import com.bytedance.pipo.game.api.ExtraInfo;
import com.bytedance.pipo.game.api.PayChannel;
import com.bytedance.pipo.game.api.PayInfo;
import com.bytedance.pipo.game.api.PayRequest;
import com.bytedance.pipo.game.impl.monitor.PayMonitor;

/**
 * One order going through the pay states. Its status goes from new to started, then purchased
 * (the token is being uploaded), and ends completed or failed.
 */
public class PayOrder {
    private static final int NEW = 0;
    private static final int STARTED = 1;
    private static final int PURCHASED = 2;
    private static final int COMPLETED = 3;
    private static final int FAILED = 4;

    private final PayRequest request;
    private final PayChannel channel;
    private String productId;
    private String orderId;
    private String sdkOpenId;
    private String receipt;
    private String purchaseToken;
    private String scene;
    private String actualAmount;
    private String actualCurrency;
    private String extraPayload;
    private int level;
    private PurchaseRecord purchaseRecord;
    private ProductInfo productInfo;
    private ExtraInfo extraInfo;
    private PayMonitor monitor;
    /**
     * Starts as NEW; only the mark methods change it.
     */
    private volatile int status = NEW;
    /**
     * Only nextUploadTry changes it, and nothing resets it.
     */
    private int uploadTries;

    public PayOrder(PayRequest request, PayChannel channel) {
        this.request = request;
        this.channel = channel;
        PayInfo payInfo = request.getPayInfo();
        // A request without pay info leaves the product id null until setProductId supplies one.
        productId = payInfo == null ? null : payInfo.getProductId();
        sdkOpenId = request.getSdkOpenId();
        extraPayload = request.getExtraPayload();
    }

    public PayOrder setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public PayOrder setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public PayOrder setSdkOpenId(String sdkOpenId) {
        this.sdkOpenId = sdkOpenId;
        return this;
    }

    public PayOrder setReceipt(String receipt) {
        this.receipt = receipt;
        return this;
    }

    public PayOrder setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public PayOrder setScene(String scene) {
        this.scene = scene;
        return this;
    }

    public PayOrder setActualAmount(String actualAmount) {
        this.actualAmount = actualAmount;
        return this;
    }

    public PayOrder setActualCurrency(String actualCurrency) {
        this.actualCurrency = actualCurrency;
        return this;
    }

    public void setPurchaseRecord(PurchaseRecord purchaseRecord) {
        this.purchaseRecord = purchaseRecord;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setExtraPayload(String extraPayload) {
        this.extraPayload = extraPayload;
    }

    public void setMonitor(PayMonitor monitor) {
        this.monitor = monitor;
    }

    public PayRequest getRequest() {
        return request;
    }

    public PayChannel getChannel() {
        return channel;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSdkOpenId() {
        return sdkOpenId;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getScene() {
        return scene;
    }

    public String getActualAmount() {
        return actualAmount;
    }

    public String getActualCurrency() {
        return actualCurrency;
    }

    public String getExtraPayload() {
        return extraPayload;
    }

    public int getLevel() {
        return level;
    }

    public PurchaseRecord getPurchaseRecord() {
        return purchaseRecord;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public PayMonitor getMonitor() {
        return monitor;
    }

    public boolean isSubscription() {
        // Once a purchase record is attached, it decides. Before that the request's goods type is
        // compared with 3, and a missing pay info means not a subscription.
        if (purchaseRecord != null) {
            return purchaseRecord.isSubscription();
        }
        return request.getPayInfo() != null && request.getPayInfo().getGoodsType() == 3;
    }

    /** The order as the game sees it, on the given extra info if there is one. */
    public ExtraInfo getExtraInfo() {
        // When extra info was set, that same object is filled in and returned, so each call
        // overwrites its ids with the order's current ones; otherwise a new object is built on
        // every call.
        ExtraInfo info = extraInfo != null ? extraInfo : new ExtraInfo();
        info.setOrderId(orderId);
        info.setProductId(productId);
        info.setPurchaseToken(purchaseToken);
        info.setUserId(sdkOpenId);
        return info;
    }

    /** The order's ids as JSON, carried by the purchase so that it can be uploaded again later. */
    public String getPayload() {
        // Role and server ids are read from the request at call time rather than stored on the
        // order.
        return PayResultReporter.params("orderId", orderId, "userId", sdkOpenId, "roleId", request.getRoleId(),
                "serverId", request.getServerId()).toString();
    }

    /** Counts an upload of the token and returns how many there have been. */
    public int nextUploadTry() {
        // Pre-increment, so the first call returns 1 and the third returns 3.
        return ++uploadTries;
    }

    public void markStarted() {
        status = STARTED;
    }

    public void markPurchased() {
        status = PURCHASED;
    }

    public void markCompleted() {
        status = COMPLETED;
    }

    public void markFailed() {
        status = FAILED;
    }

    public boolean isRemovable() {
        // Completed and failed both make an order removable; new, started and purchased do not.
        return status == COMPLETED || status == FAILED;
    }

    public boolean isUnfinishedDone() {
        return status == COMPLETED;
    }

    public boolean isPendingUpload() {
        // True only between markPurchased and a later completed or failed mark.
        return status == PURCHASED;
    }

    public boolean isCompleted() {
        return status == COMPLETED;
    }
}
