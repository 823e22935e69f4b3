/*
 * Each public method wraps its delivery in a runnable posted through the shared PayContext, so
 * results raised on any thread reach the game on the main thread. Init and pay results look up the
 * pay service's callback from the GameCore init config when they run, while product queries carry
 * their own receiver. The game adapter is fixed at construction and only ever sees the init code.
 */
package com.bytedance.pipo.game.impl;

import com.bytedance.pipo.game.ProductDetailsReceiver;
import com.bytedance.pipo.game.GameCore;
import com.bytedance.pipo.game.InitConfig;
import com.bytedance.pipo.game.api.ExtraInfo;
import com.bytedance.pipo.game.api.GameAdapter;
import com.bytedance.pipo.game.api.PayChannel;
import com.bytedance.pipo.game.api.PayResultCallback;
import com.bytedance.pipo.game.api.PipoResult;
import com.bytedance.pipo.game.api.Product;
import com.bytedance.pipo.game.api.SubscriptionProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers the game core's results on the main thread: init to the game's adapter and the pay
 * service's callback, an order's result to the pay service's callback (replayed tokens as
 * compensation), product details to the query's receiver.
 */
public class PayCallback {
    private final GameAdapter gameAdapter;
    private final PayContext payContext;

    public PayCallback(GameAdapter gameAdapter, PayContext payContext) {
        this.gameAdapter = gameAdapter;
        this.payContext = payContext;
    }

    /** The pay service's callback is read when the result is delivered, so one set after init still gets it. */
    private static PayResultCallback resultCallback() {
        InitConfig config = GameCore.getInstance().getInitConfig();
        return config == null ? null : config.payService.getPayResultCallback();
    }

    public void onInitResult(PipoResult result) {
        payContext.post(() -> {
            // The adapter is told before the pay service's callback and gets only the code; an
            // init config that is still null skips the callback but not the adapter.
            gameAdapter.onInit(result.getCode());
            PayResultCallback callback = resultCallback();
            if (callback != null) {
                callback.onInitCallback(result);
            }
        });
    }

    public void onResult(PipoResult result, ExtraInfo extraInfo) {
        payContext.post(() -> {
            PayResultCallback callback = resultCallback();
            if (callback == null) {
                return;
            }
            // Results on the EXTRA_TOKEN channel go to the compensation hook, and every other
            // channel, failures included, goes to the pay hook; with no callback the result is
            // dropped.
            if (result.getChannel() == PayChannel.EXTRA_TOKEN) {
                callback.onCompensateCallback(result, extraInfo);
            } else {
                callback.onPayCallback(result, extraInfo);
            }
        });
    }

    public void onSubsResult(PipoResult result, List<SubscriptionProduct> products, ProductDetailsReceiver receiver) {
        deliver(result, products, receiver);
    }

    public void onInappResult(PipoResult result, List<Product> products, ProductDetailsReceiver receiver) {
        deliver(result, products, receiver);
    }

    private void deliver(PipoResult result, List<? extends Product> products, ProductDetailsReceiver receiver) {
        // A null receiver means nothing is posted; a null list is swapped for an empty one, so the
        // receiver never has to check for null.
        if (receiver != null) {
            payContext.post(() -> receiver.onResult(result, products == null ? new ArrayList<Product>() : products));
        }
    }
}
