/*
 * Single-method callback for GameCore's product details query. ProductQuery passes one as a lambda
 * and checks the result's isSuccess to decide which method of the game's callback to call.
 */
package com.bytedance.pipo.game;

import com.bytedance.pipo.game.api.PipoResult;
import com.bytedance.pipo.game.api.Product;

import java.util.List;

/** Where a product details query delivers: the query hands it back with the result and the products. */
public interface ProductDetailsReceiver {
    void onResult(PipoResult result, List<? extends Product> products);
}
