/*
 * Calls the trade backend to close a trade, validate a receipt, fetch dynamic error texts and
 * report device info. Each call builds a URL with the base class, sends its params through
 * sendRequest and handles the reply in a NetworkCallback. For close-trade and validation, once the
 * request is sent, an ApiCallMonitor's onFinish runs once before the caller's callback on every
 * outcome. Failures become IapResult values carrying a module code: 20000 for close-trade and 214
 * for validation.
 */
package com.bytedance.pipo.iap.common.ability.support.impl;

import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.common.ability.model.api.entity.BaseResponse;
import com.bytedance.pipo.iap.common.ability.model.api.entity.CloseTradeData;
import com.bytedance.pipo.iap.common.ability.model.api.entity.CloseTradeRequest;
import com.bytedance.pipo.iap.common.ability.model.api.entity.DynamicErrorsData;
import com.bytedance.pipo.iap.common.ability.model.api.entity.DynamicErrorsRequest;
import com.bytedance.pipo.iap.common.ability.model.api.entity.ValidateReceiptData;
import com.bytedance.pipo.iap.common.ability.model.api.entity.ValidateReceiptRequest;
import com.bytedance.pipo.iap.common.ability.monitor.ApiCallMonitor;
import com.bytedance.pipo.iap.common.ability.support.service.BaseTradeApi;
import com.bytedance.pipo.iap.model.AbsResult;
import com.bytedance.pipo.payment.common.lib.callback.NetworkCallback;
import com.bytedance.pipo.payment.common.lib.callback.ResultCallback;
import com.bytedance.pipo.payment.common.lib.support.PaymentContext;

import java.util.HashMap;
import java.util.Map;

public class TradeApiImpl extends BaseTradeApi {
    private final String tag = TradeApiImpl.class.getSimpleName();
    @Override
    public void closeTrade(String host, CloseTradeRequest request,
            String productId, ResultCallback<CloseTradeData> callback) {
        // The monitor is tagged with the API path, the order's trade id and the product id passed
        // in.
        ApiCallMonitor monitor = new ApiCallMonitor("/pipo/trade/subscription/v3/close_trade", request.getInfo().getPipoTradeOrderId(), productId);
        String apiUrl = getCloseTradeUrl(host);
        PaymentContext.getInstance().getLogger().info(tag,
                "CloseTradeApiImpl: close trade param is:" + request.getBizContent());
        //埋点！！！
        monitor.onStart();
        sendRequest(apiUrl, request.toParams(), new NetworkCallback() {
            @Override
            public void onResponse(String responseStr) {
                // A reply without a body is treated as a network error, with code 2021 under
                // module 20000.
                if (responseStr == null) {
                    fail(new IapResult(20000, 2021, "network error but rawResponse is null"));
                    return;
                }

                CloseTradeData data = BaseResponse.parseCloseTradeResponse(responseStr);
                if (data.isSuccess()) {
                    // 埋点！！！
                    monitor.onFinish(true, null);
                    PaymentContext.getInstance().getLogger().info(tag,
                            "CloseTradeApiImpl: close trade service response success.");
                    // The monitor is finished before the callback, so a callback that throws still
                    // leaves the call recorded.
                    callback.onSuccess(data);
                } else {
                    String exMsg = "CloseTradeApiImpl: close trade service response failed, errorCode is:"
                            + data.getErrorCode() + " message is: " + data.getErrorMessage();
                    PaymentContext.getInstance().getLogger().error(tag, exMsg);
                    // A missing server error code becomes an empty string, so the failure always
                    // carries a non-null code.
                    String errorCode = data.getErrorCode() != null ? data.getErrorCode() : "";
                    fail(new IapResult(20000, errorCode, data.getErrorMessage()));
                }
            }

            @Override
            public void onFailure(AbsResult result) {
                // Transport failures are given module code 20000 before they are converted.
                fail(toError(result, 20000));
            }

            // All failure paths go through here, so the monitor is finished exactly once before
            // onFailed.
            private void fail(IapResult result) {
                monitor.onFinish(false, result);
                callback.onFailed(result);
            }
        });
    }

    @Override
    public void validateReceipt(String host, ValidateReceiptRequest request,
            ResultCallback<BaseResponse<ValidateReceiptData>> callback) {
        // 埋点！！！
        ApiCallMonitor monitor = new ApiCallMonitor("/pipo/trade/subscription/v3/validate_receipt",
                request.getInfo().getPipoTradeOrderId(),
                request.getInfo().getChannelSkuId());

        String apiUrl = getValidateReceiptUrl(host);
        // A URL beginning with "/pipo" is taken to have no host. The callback fails with (214, 1)
        // before the monitor starts or any request is sent. A null URL passes this check.
        if(apiUrl != null && apiUrl.startsWith("/pipo")) {
            callback.onFailed(new IapResult(214, 1, "host is empty"));
            return;
        }
        PaymentContext.getInstance().getLogger().info(tag,
                "ValidateReceiptApiImpl: validate receipt param is:" + request.getBizContent());
        monitor.onStart();
        sendRequest(apiUrl, request.toParams(), new NetworkCallback() {
            @Override
            public void onResponse(String responseStr) {
                if (responseStr == null) {
                    fail(new IapResult(214, 2021, "network error and rawResponse is null"));
                    return;
                }

                BaseResponse<ValidateReceiptData> response
                        = BaseResponse.parseValidateReceiptResponse(responseStr);

                if (response.isSuccess()) {
                    monitor.onFinish(true, null);
                    PaymentContext.getInstance().getLogger().info(tag,
                            "ValidateReceiptApiImpl: validate receipt service response success.");
                    callback.onSuccess(response);
                } else {
                    String exMsg = "error code is:" + response.getErrorCode()
                            + ", message is: " + response.getMessage();
                    PaymentContext.getInstance().getLogger().error(tag, exMsg);

                    // A missing server code defaults to 1, so the IapResult always gets an int.
                    int ecode = response.getErrorCode() != null ? response.getErrorCode(): 1;
                    fail(new IapResult(214, ecode, response.getMessage()));
                }
            }

            @Override
            public void onFailure(AbsResult result) {
                fail(toError(result, 214));
            }

            private void fail(IapResult result) {
                // Works like closeTrade's fail: the monitor first, then the callback.
                monitor.onFinish(false, result);
                callback.onFailed(result);
            }
        });
    }

    @Override
    public void queryDynamicErrors(String productId, ResultCallback<BaseResponse<DynamicErrorsData>> callback) {
        String apiUrl = getDynamicErrorsUrl();
        // This monitor is never started; it only sees the success and network-failure outcomes.
        ApiCallMonitor monitor = new ApiCallMonitor("/pipo/trade/subscription/v3/query_errors_map");

        sendRequest(apiUrl, new DynamicErrorsRequest(productId).toParams(), new NetworkCallback() {
            @Override
            public void onResponse(String responseStr) {
                // On a null body only the callback is called, with a bare code 1.
                if (responseStr == null) {
                    callback.onFailed(new IapResult(1));
                    return;
                }

                BaseResponse<DynamicErrorsData> response =
                        BaseResponse.parseDynamicErrorsResponse(responseStr);

                // A reply marked as an idempotent request counts as success, so a repeated query
                // still delivers the parsed data.
                if (response.isSuccess() || response.isIdempotentRequest()) {
                    // Here the callback runs before the monitor, the reverse of the order in
                    // closeTrade and validateReceipt.
                    callback.onSuccess(response);
                    monitor.onFinish(true, null);
                } else {
                    // A server-side failure reaches only the callback, with a bare code 1 and no
                    // monitor report.
                    callback.onFailed(new IapResult(1));
                }
            }

            @Override
            public void onFailure(AbsResult result) {
                // Network failures reach the monitor, then the callback.
                monitor.onNetworkResult(false, result);
                // The raw AbsResult is passed on without a module code, unlike the results built
                // by toError.
                callback.onFailed(result);
            }
        });
    }

    @Override
    public void reportDeviceInfo(String appId, String did) {
        // Fire-and-forget: there is no callback, and any reply, whatever its body, counts as
        // success.
        String apiUrl = getDeviceInfoUrl();
        ApiCallMonitor monitor = new ApiCallMonitor("/pipo/trade/subscription/v3/report_device_info");
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("did", did);
        monitor.onStart();
        sendRequest(apiUrl, params, new NetworkCallback() {
            @Override
            public void onResponse(String rawRes) {
                // The body is ignored; reaching onResponse is enough to record success.
                monitor.onFinish(true, null);
            }

            @Override
            public void onFailure(AbsResult result) {
                monitor.onNetworkResult(false, result);
            }
        });
    }

    private IapResult toError(AbsResult absResult, int code) {
        // Sets the error code on the caller's AbsResult itself and then converts it, so that
        // object still carries the module code afterwards.
        absResult.withErrorCode(code);
        return IapResult.fromAbsResult(absResult);
    }

}
