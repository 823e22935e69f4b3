/*
 * Splits a pay by product id before handing it to GameCore. Ids starting with "promo_code" go
 * straight to GameCore together with the game's callback. Every other pay is wrapped in a
 * PayRequest stamped with the current uptime. The class holds no state beyond its single instance.
 */
package com.bytedance.pipo.game;

import android.app.Activity;
import android.os.SystemClock;

import com.bytedance.pipo.game.api.PayInfo;
import com.bytedance.pipo.game.api.PayRequest;

/**
 * Starts a pay in the game core. A promo product, bought outside the app, is consumed from the
 * purchase that already exists; any other product is bought through a new order, whose result
 * reaches the pay service's callback.
 */
public class PayLauncher {
    private static final PayLauncher INSTANCE = new PayLauncher();

    public static PayLauncher getInstance() {
        return INSTANCE;
    }

    public void launchPay(Activity activity, PayInfo payInfo, GameCallback callback) {
        // The null checks run left to right, so a null payInfo or a null product id skips the
        // promo branch instead of throwing.
        if (payInfo != null && payInfo.getProductId() != null && payInfo.getProductId().startsWith("promo_code")) {
            GameCore.getInstance().launchPay(activity, payInfo, callback);
            return;
        }
        // The request id is SystemClock.uptimeMillis() at this moment and retry is always on.
        // Role, open id, server, extra payload and flag are copied from payInfo. A null payInfo
        // gives a null request.
        PayRequest request = payInfo == null ? null : new PayRequest(SystemClock.uptimeMillis()).setRetry(true)
                .setRoleId(payInfo.getRoleId()).setSdkOpenId(payInfo.getSdkOpenId()).setServerId(payInfo.getServerId())
                .setExtraPayload(payInfo.getExtraPayload()).setFlag(payInfo.getFlag()).setPayInfo(payInfo);
        GameCore.getInstance().launchPay(activity, request);
    }
}
