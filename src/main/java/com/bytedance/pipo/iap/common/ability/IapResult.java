/*
 * Carries the outcome of one payment step on top of AbsResult's code, detail code and message, and
 * adds the server's verify status. Callers build it through the constructors or the success and
 * inProgress factories, and wrap any other AbsResult with from, whose two aliases behave the same.
 * isSuccess looks only at the code. errorGuideForUser matches the code and detail code against the
 * dynamic error guides that AbilityHub holds.
 */
package com.bytedance.pipo.iap.common.ability;

import com.bytedance.pipo.iap.common.ability.model.api.entity.DynamicErrorsData;
import com.bytedance.pipo.iap.model.AbsResult;

/**
 * The result of a payment step: code 0 is success; otherwise the code says which step failed and
 * the detail code why.
 */
public class IapResult extends AbsResult {
    private String verifyStatus;

    public IapResult() {
    }

    public IapResult(int code) {
        this.code = code;
    }

    public IapResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The numeric detail code is stored as its decimal string, so 105 becomes "105" and can match
     * guides keyed by text.
     */
    public IapResult(int code, int detailCode, String message) {
        this(code, String.valueOf(detailCode), message);
    }

    public IapResult(int code, String detailCode, String message) {
        this.code = code;
        this.detailCode = detailCode;
        this.message = message;
    }

    /**
     * Copies the code, detail code, message and verify status into a new object, so later setters
     * on the copy leave the source untouched.
     */
    public IapResult(IapResult other) {
        this(other.code, other.detailCode, other.message);
        this.verifyStatus = other.verifyStatus;
    }

    public static IapResult success() {
        return new IapResult(0, 0, "success");
    }

    /**
     * Shares code 0 with success, so isSuccess is true here as well; only the message tells the
     * two apart.
     */
    public static IapResult inProgress() {
        return new IapResult(0, 0, "in progress");
    }

    /**
     * An IapResult comes back as the same instance, not a copy, so changes made through the
     * returned object reach the caller's object. Any other result is rebuilt from its code, detail
     * code and message only.
     */
    public static IapResult from(AbsResult result) {
        if (result instanceof IapResult) {
            return (IapResult) result;
        }
        return new IapResult(result.getCode(), result.getDetailCode(), result.getMessage());
    }

    public static IapResult fromAbsResult(AbsResult result) {
        return from(result);
    }

    public static IapResult fromResult(AbsResult result) {
        return from(result);
    }

    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * These setters return this so that calls can be chained.
     */
    public IapResult setCode(int code) {
        this.code = code;
        return this;
    }

    public IapResult setDetailCode(int detailCode) {
        this.detailCode = String.valueOf(detailCode);
        return this;
    }

    public String getVerifyStatus() {
        return verifyStatus;
    }

    public IapResult setVerifyStatus(String verifyStatus) {
        this.verifyStatus = verifyStatus;
        return this;
    }

    /** The server's guide for this error, or null when it has none. */
    public DynamicErrorsData.ErrorGuide errorGuideForUser() {
        DynamicErrorsData errors = AbilityHub.getInstance().getDynamicErrors();
        return errors == null ? null : errors.find(code, detailCode);
    }
}
