/*
 * Turns the host's JSON params into a PayRequest through its Builder. setParams decrypts
 * pipo_context with the payment context's security service and keeps it only when the plain text
 * parses as JSON. It times and reports that decryption, then records the two subscription-change
 * fields. decryptResult can also be fed directly, and build hands out the one request the builder
 * fills.
 */
package com.bytedance.pipo.iap.common.ability;

import android.os.SystemClock;

import com.bytedance.pipo.iap.common.ability.model.DecryptResult;
import com.bytedance.pipo.iap.common.ability.monitor.IapEventTracker;
import com.bytedance.pipo.payment.common.lib.support.PaymentContext;

import org.json.JSONObject;

/**
 * What the host asks to buy: the pipo context of the trade (decrypted), and for a subscription
 * change the old purchase token and the proration mode.
 */
public class PayRequest {
    public String pipoContext;
    public String pipoContextDecryptErrorMessage;
    public String oldSubSubscribeToken;
    public int replaceSkusProrationMode;

    public static class Builder {
        /**
         * Every setter writes into this single instance, so build returns the same object each
         * time, and later builder calls still change it.
         */
        private final PayRequest request = new PayRequest();

        public Builder decryptResult(DecryptResult result) {
            request.pipoContext = result.result;
            request.pipoContextDecryptErrorMessage = result.errorMessage;
            return this;
        }

        /**
         * Reads the host's params: pipo_context (encrypted or plain), old_sub_subscribe_token and
         * replace_skus_proration_mode.
         */
        public Builder setParams(String paramsJson) throws Exception {
            JSONObject params = new JSONObject(paramsJson);
            String context = params.optString("pipo_context");
            long start = SystemClock.uptimeMillis();
            String decrypted = PaymentContext.getInstance().getSecurityService().decrypt(context);
            String error = "";
            // Decrypted text that does not parse as JSON is replaced by an empty context plus an
            // error message, which the tracker reports as result "0". An empty error means success
            // and is reported as "1".
            try {
                new JSONObject(decrypted);
            } catch (Exception e) {
                decrypted = "";
                error = "pipo_context decrypt failed";
            }
            IapEventTracker.INSTANCE.reportDecryptContextEnd(decrypted, error.isEmpty() ? "1" : "0", error,
                    SystemClock.uptimeMillis() - start);
            decryptResult(new DecryptResult(decrypted, error));
            // A missing token stays null, because null is the default here, and a missing
            // proration mode reads as 0.
            request.oldSubSubscribeToken = params.optString("old_sub_subscribe_token", null);
            request.replaceSkusProrationMode = params.optInt("replace_skus_proration_mode");
            return this;
        }

        public PayRequest build() {
            return request;
        }
    }
}
