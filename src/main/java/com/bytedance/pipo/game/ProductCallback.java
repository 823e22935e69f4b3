/*
 * Receives the outcome of ProductQuery.query: the product list on success, or the error that
 * ErrorMapper mapped from the failed result.
 */
package com.bytedance.pipo.game;

import com.bytedance.pipo.game.api.PayError;
import com.bytedance.pipo.game.api.Product;

import java.util.List;

/** The game's callback for a product details query. */
public interface ProductCallback {
    void onSuccess(List<Product> products);

    void onFailed(PayError error);
}
