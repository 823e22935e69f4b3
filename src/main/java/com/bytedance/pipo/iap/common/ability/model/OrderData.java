package com.bytedance.pipo.iap.common.ability.model;

import com.bytedance.pipo.iap.common.ability.PayRequest;
import com.bytedance.pipo.iap.common.ability.enums.PayState;
import com.bytedance.pipo.iap.common.ability.interfaze.IapEventListener;
import com.bytedance.pipo.iap.common.ability.model.enums.PayType;
import com.bytedance.pipo.iap.common.ability.monitor.OrderPayMonitor;
import com.bytedance.pipo.iap.enums.ExtraScene;
import com.bytedance.pipo.iap.model.AbsIapChannelOrderData;
import com.bytedance.pipo.iap.model.AbsIapProduct;
import com.bytedance.pipo.iap.model.IapPaymentMethod;

import org.json.JSONObject;

import java.util.UUID;

/**
 * One order on its way through the pay states, built from the request's pipo context.
 */
public class OrderData {
    /**
     * The first three fields are filled by the constructor from the pipo context, with "" when a
     * key is missing. extraPayload changes only through its setter or a direct write.
     */
    public String orderId;
    public String merchantId;
    public String uid;
    public String extraPayload;

    private final IapPaymentMethod iapPaymentMethod;
    private final PayRequest payRequest;
    private final String pipoContext;
    /**
     * Starts as the context's ChannelSkuId and can be replaced through setProductId.
     */
    private String productId;
    /**
     * True only when the context's TradeProduct is exactly "AUTO_RENEW".
     */
    private final boolean isSubscription;
    private final String traceId;
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;
    private String countryOrRegion;
    private String channelUserId;
    private PayType payType;
    private PayState payState;
    /**
     * Every order starts in the Normal scene until setExtraScene changes it.
     */
    private ExtraScene extraScene = ExtraScene.Normal;
    private boolean orderFromOtherSystem;
    private AbsIapChannelOrderData absIapChannelOrderData;
    private AbsIapProduct absIapProduct;
    private OrderPayMonitor iapPayMonitor;
    /**
     * The order's own listener. EventTracker sends it each tracking point, unless it is already
     * one of the tracker's observers.
     */
    private IapEventListener iapObserver;
    private boolean validateAsync;
    /**
     * Marked volatile so that a finish call on one thread is seen by isFinished on any other
     * thread without locking.
     */
    private volatile boolean finished;
    private boolean canceled;
    private boolean validated;
    private long totalDuration;
    private long channelPayDuration;
    private long validateDuration;
    private long consumeDuration;
    private String requestHost;
    private String gpChangeType;
    private PsrOptimizeFlag psrOptimizeFlag;

    public OrderData(IapPaymentMethod paymentMethod, PayRequest payRequest, PayType payType) {
        this.iapPaymentMethod = paymentMethod;
        this.payRequest = payRequest;
        this.payType = payType;
        this.pipoContext = payRequest.pipoContext;
        JSONObject json;
        try {
            json = new JSONObject(pipoContext);
        } catch (Exception e) {
            json = new JSONObject();
        }
        merchantId = json.optString("MerchantId");
        uid = json.optString("MerchantUserId");
        productId = json.optString("ChannelSkuId");
        isSubscription = "AUTO_RENEW".equals(json.optString("TradeProduct"));
        orderId = json.optString("PipoTradeOrderId");
        String trace = json.optString("traceId");
        // An empty or missing traceId gets a fresh random UUID, so every order has a trace id. Two
        // orders whose contexts lack traceId therefore get different ids.
        traceId = trace.isEmpty() ? UUID.randomUUID().toString() : trace;
        // Because null is the default, these stay null rather than "" when the keys are absent, so
        // absence can be told apart from an empty value.
        obfuscatedAccountId = json.optString("GP_obfuscatedAccountId", null);
        obfuscatedProfileId = json.optString("GP_obfuscatedProfileId", null);
    }

    public PayRequest getPayRequest() {
        return payRequest;
    }

    public String getPipoContext() {
        return pipoContext;
    }

    public IapPaymentMethod getIapPaymentMethod() {
        return iapPaymentMethod;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isSubscription() {
        return isSubscription;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public String getCountryOrRegion() {
        return countryOrRegion;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public PayType getPayType() {
        return payType;
    }

    public void setPayType(PayType payType) {
        this.payType = payType;
    }

    public PayState getPayState() {
        return payState;
    }

    public void setPayState(PayState payState) {
        this.payState = payState;
    }

    public ExtraScene getExtraScene() {
        return extraScene;
    }

    public void setExtraScene(ExtraScene extraScene) {
        this.extraScene = extraScene;
    }

    public void setExtraPayload(String extraPayload) {
        this.extraPayload = extraPayload;
    }

    public boolean isOrderFromOtherSystem() {
        return orderFromOtherSystem;
    }

    public void setOrderFromOtherSystem(boolean orderFromOtherSystem) {
        this.orderFromOtherSystem = orderFromOtherSystem;
    }

    public AbsIapChannelOrderData getAbsIapChannelOrderData() {
        return absIapChannelOrderData;
    }

    public void setAbsIapChannelOrderData(AbsIapChannelOrderData data) {
        this.absIapChannelOrderData = data;
    }

    public AbsIapProduct getAbsIapProduct() {
        return absIapProduct;
    }

    public void setAbsIapProduct(AbsIapProduct product) {
        this.absIapProduct = product;
    }

    public OrderPayMonitor getIapPayMonitor() {
        return iapPayMonitor;
    }

    public void setIapPayMonitor(OrderPayMonitor monitor) {
        this.iapPayMonitor = monitor;
    }

    public IapEventListener getIapObserver() {
        return iapObserver;
    }

    public void setIapObserver(IapEventListener observer) {
        this.iapObserver = observer;
    }

    public boolean isValidateAsync() {
        return validateAsync;
    }

    /**
     * The flag only goes one way: nothing here clears it again.
     */
    public void finish() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isValidated() {
        return validated;
    }

    public void setValidated(boolean validated) {
        this.validated = validated;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public long getChannelPayDuration() {
        return channelPayDuration;
    }

    public void setChannelPayDuration(long duration) {
        this.channelPayDuration = duration;
    }

    public long getValidateDuration() {
        return validateDuration;
    }

    public void setValidateDuration(long duration) {
        this.validateDuration = duration;
    }

    public long getConsumeDuration() {
        return consumeDuration;
    }

    public String getRequestHost() {
        return requestHost;
    }

    public String getGpChangeType() {
        return gpChangeType;
    }

    public PsrOptimizeFlag getPsrOptimizeFlag() {
        return psrOptimizeFlag;
    }

    /** Which shortcuts a purchase took on the way (product mock, query or launch retries). */
    public static class PsrOptimizeFlag {
        /**
         * Each shortcut flag is paired with the error code that caused it. The launch-flow retry
         * also records the scene it happened in.
         */
        public boolean isSkuLocalMock;
        public String skuLocalMockErrorCode;
        public boolean isSkuQueryRetry;
        public String skuQueryRetryErrorCode;
        public boolean isLaunchFlowRetry;
        public String launchFlowRetryErrorCode;
        public String launchFlowRetryScene;
    }
}
