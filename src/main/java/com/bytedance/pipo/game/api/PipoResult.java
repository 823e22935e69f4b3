/*
 * Mutable result built with chained setters, each of which returns this except setErrorResult.
 * Success means only code == 0. subCode and message describe the lower layer, and request and
 * channel tie the result to an order.
 */
package com.bytedance.pipo.game.api;

/**
 * Result of a step of the game pay stack: a code (0 is success), a sub code from the layer
 * below (Google or the pay server) and a message. The mapped error is attached as its detail.
 */
public class PipoResult {
    private int code;
    private int subCode;
    private String message;
    private String requestId;
    /**
     * Has no getter. It appears only in toString, as the request's id.
     */
    private PayRequest request;
    private PayChannel channel;
    private ErrorResult detail;

    /**
     * The no-arg form starts with code 0, so an untouched result reports isSuccess as true.
     */
    public PipoResult() {
    }

    public PipoResult(int code, int subCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }

    public PipoResult setCode(int code) {
        this.code = code;
        return this;
    }

    public PipoResult setSubCode(int subCode) {
        this.subCode = subCode;
        return this;
    }

    public PipoResult setMessage(String message) {
        this.message = message;
        return this;
    }

    public PipoResult setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public PipoResult setRequest(PayRequest request) {
        this.request = request;
        return this;
    }

    public PipoResult setChannel(PayChannel channel) {
        this.channel = channel;
        return this;
    }

    /**
     * Returns void, so it ends a setter chain. GooglePayFacade calls it to attach the mapped error
     * before reporting a failure.
     */
    public void setErrorResult(ErrorResult errorResult) {
        this.detail = errorResult;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestId() {
        return requestId;
    }

    public PayChannel getChannel() {
        return channel;
    }

    public ErrorResult getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        // A null request is left out; otherwise only its id is printed, as in ", request=12345}".
        return "PipoResult{code=" + code + ", subCode=" + subCode + ", message='" + message + "', channel=" + channel
                + (request == null ? "" : ", request=" + request.getId()) + "}";
    }
}
