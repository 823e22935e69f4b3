/*
 * Parses trade server answers into typed responses. A private parse reads the shared envelope and
 * hands the raw data object back through a one-slot array, and each public parser turns that data
 * into its own type. isSuccess requires a code that is present and equal to 0.
 */
package com.bytedance.pipo.iap.common.ability.model.api.entity;

import org.json.JSONObject;

/**
 * A trade server answer: {"code": 0 on success, "message", "data", "is_idempotent_request"}.
 */
public class BaseResponse<T> {
    private T data;
    /**
     * An Integer rather than an int, so a missing code stays null and counts as failure instead of
     * looking like 0.
     */
    private Integer errorCode;
    private String message;
    private boolean idempotentRequest;

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return errorCode != null && errorCode == 0;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isIdempotentRequest() {
        return idempotentRequest;
    }

    /**
     * dataOut is a one-element array used as an out parameter. data is generic, so the raw JSON
     * object has to reach the caller, which then builds the typed value.
     */
    private static <T> BaseResponse<T> parse(String body, JSONObject[] dataOut) {
        BaseResponse<T> response = new BaseResponse<>();
        try {
            JSONObject json = new JSONObject(body);
            response.errorCode = json.has("code") ? json.optInt("code") : null;
            response.message = json.optString("message");
            response.idempotentRequest = json.optBoolean("is_idempotent_request");
            dataOut[0] = json.optJSONObject("data");
        } catch (Exception e) {
            // A body that is not JSON leaves the code null and puts the whole body into the
            // message, so the response reads as failed.
            response.message = "bad response: " + body;
        }
        return response;
    }

    public static CloseTradeData parseCloseTradeResponse(String body) {
        BaseResponse<Object> response = parse(body, new JSONObject[1]);
        return new CloseTradeData(response.isSuccess(),
                response.errorCode == null ? null : String.valueOf(response.errorCode), response.message);
    }

    public static BaseResponse<ValidateReceiptData> parseValidateReceiptResponse(String body) {
        JSONObject[] data = new JSONObject[1];
        BaseResponse<ValidateReceiptData> response = parse(body, data);
        if (data[0] != null) {
            JSONObject d = data[0];
            response.data = new ValidateReceiptData(d.optString("error_code", null), d.optString("error_message", null),
                    d.optString("verify_status", null), d.optString("merchant_user_id", null),
                    d.optString("pipo_trade_order_id", null));
        }
        return response;
    }

    public static BaseResponse<DynamicErrorsData> parseDynamicErrorsResponse(String body) {
        JSONObject[] data = new JSONObject[1];
        BaseResponse<DynamicErrorsData> response = parse(body, data);
        // A missing data object or errors list gives an empty DynamicErrorsData, never null.
        response.data = DynamicErrorsData.parse(data[0]);
        return response;
    }
}
