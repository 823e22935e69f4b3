/*
 * Builds the trade server URLs and sends form POSTs through one shared OkHttp client. Subclasses
 * implement the four abstract calls: each picks a URL from the protected getters and passes its
 * params to sendRequest. sendRequest answers through a NetworkCallback with either the raw
 * response body or an AbsResult error. Close trade and receipt validation can aim at a host the
 * caller gives; the dynamic errors query and the device report always use the configured host.
 */
package com.bytedance.pipo.iap.common.ability.support.service;

import android.text.TextUtils;

import com.bytedance.pipo.iap.common.ability.model.api.entity.BaseResponse;
import com.bytedance.pipo.iap.common.ability.model.api.entity.CloseTradeData;
import com.bytedance.pipo.iap.common.ability.model.api.entity.CloseTradeRequest;
import com.bytedance.pipo.iap.common.ability.model.api.entity.DynamicErrorsData;
import com.bytedance.pipo.iap.common.ability.model.api.entity.ValidateReceiptData;
import com.bytedance.pipo.iap.common.ability.model.api.entity.ValidateReceiptRequest;
import com.bytedance.pipo.iap.model.AbsResult;
import com.bytedance.pipo.payment.common.lib.callback.NetworkCallback;
import com.bytedance.pipo.payment.common.lib.callback.ResultCallback;
import com.bytedance.pipo.payment.common.lib.support.PaymentContext;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The trade server API. Requests are form POSTs to the given host, else to the configured one;
 * with neither, the URL is the bare path.
 */
public abstract class BaseTradeApi {
    /**
     * Shared by all four endpoints; url appends the endpoint name directly after the trailing
     * slash.
     */
    private static final String PATH = "/pipo/trade/subscription/v3/";
    /**
     * One static client serves every subclass instance, so they share its connection pool and
     * dispatcher threads; enqueued callbacks run on those background threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public abstract void closeTrade(String host, CloseTradeRequest request, String productId,
            ResultCallback<CloseTradeData> callback);

    public abstract void validateReceipt(String host, ValidateReceiptRequest request,
            ResultCallback<BaseResponse<ValidateReceiptData>> callback);

    public abstract void queryDynamicErrors(String productId, ResultCallback<BaseResponse<DynamicErrorsData>> callback);

    public abstract void reportDeviceInfo(String appId, String did);

    private static String url(String host, String name) {
        String requestHost = !TextUtils.isEmpty(host) ? host
                : PaymentContext.getInstance().getNetworkConfig().getHostInfo().getHost();
        return (requestHost == null ? "" : requestHost) + PATH + name;
    }

    protected String getCloseTradeUrl(String host) {
        return url(host, "close_trade");
    }

    protected String getValidateReceiptUrl(String host) {
        return url(host, "validate_receipt");
    }

    /**
     * Passes null so the configured host is always used.
     */
    protected String getDynamicErrorsUrl() {
        return url(null, "query_errors_map");
    }

    /**
     * Passes null, so device reports also always go to the configured host.
     */
    protected String getDeviceInfoUrl() {
        return url(null, "report_device_info");
    }

    /** Posts params as a form; the body of a 2xx answer goes to onResponse, anything else to onFailure. */
    protected void sendRequest(String url, Map<String, String> params, NetworkCallback callback) {
        Request request;
        try {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // A null value is sent as an empty field instead of being handed to the form
                // builder.
                form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
            // Request.Builder.url throws IllegalArgumentException for a malformed or relative URL,
            // which the catch below handles.
            request = new Request.Builder().url(url).post(form.build()).build();
        } catch (IllegalArgumentException e) {
            // The failure is reported synchronously on the calling thread with code -1, and
            // nothing is enqueued.
            callback.onFailure(new AbsResult().withErrorCode(-1).withMessage("bad url " + url));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellations all become code -1, with the
                // exception's text as the message.
                callback.onFailure(new AbsResult().withErrorCode(-1).withMessage(String.valueOf(e)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it. The body is read even for an error
                // status but is then dropped.
                String body = response.body() == null ? null : response.body().string();
                if (response.isSuccessful()) {
                    callback.onResponse(body);
                } else {
                    // The HTTP status becomes the error code. For example, a 503 gives code 503
                    // with message "http 503".
                    callback.onFailure(new AbsResult().withErrorCode(response.code()).withMessage("http " + response.code()));
                }
            }
        });
    }
}
