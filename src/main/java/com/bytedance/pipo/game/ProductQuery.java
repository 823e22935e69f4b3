/*
 * Adapts GameCore's product details query to the game's ProductCallback. It passes an empty string
 * and 0 as the first two arguments and uses the current uptime millis, as a string, as the last
 * id.
 */
package com.bytedance.pipo.game;

import android.os.SystemClock;

import com.bytedance.pipo.game.api.Product;

import java.util.ArrayList;
import java.util.List;

/** Queries in-app product details from Google through the game core. */
public class ProductQuery {

    public static void query(List<String> productIds, ProductCallback callback) {
        GameCore.getInstance().queryProductDetails("", 0, productIds, String.valueOf(SystemClock.uptimeMillis()), (result, products) -> {
            if (result.isSuccess()) {
                // The products are copied into a new ArrayList so that the wildcard list becomes
                // the List<Product> the callback takes.
                callback.onSuccess(new ArrayList<Product>(products));
            } else {
                callback.onFailed(ErrorMapper.map(result.getCode(), result.getMessage()));
            }
        });
    }
}
