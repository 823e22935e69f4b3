/*
 * Both factories set only gsdkError, so the order and product ids stay null until the caller fills
 * them.
 */
package com.bytedance.ttgame.rocketapi.pay;

import com.bytedance.ttgame.base.GSDKError;

/** A pay's outcome: the game order, the product, the store's order and the error (code 0 on success). */
public class RocketPayResult {
    public String gameOrderId;
    public String gameProductId;
    public String outSideOrderId;
    public GSDKError gsdkError;

    public static RocketPayResult newSuccessPayResult() {
        RocketPayResult result = new RocketPayResult();
        // Code 0 with the message "success" marks a success.
        result.gsdkError = new GSDKError(0, "success");
        return result;
    }

    /**
     * Any code is taken as given, so a code of 0 here would read as success.
     */
    public static RocketPayResult newRocketErrorPayResult(int code, String message) {
        RocketPayResult result = new RocketPayResult();
        result.gsdkError = new GSDKError(code, message);
        return result;
    }
}
