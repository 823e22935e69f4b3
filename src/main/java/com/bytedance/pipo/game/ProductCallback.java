package com.bytedance.pipo.game;

import com.bytedance.pipo.game.api.PayError;
import com.bytedance.pipo.game.api.ProductDetails2;

import java.util.List;

/** The game's callback for a product details query. */
public interface ProductCallback {
    void onSuccess(List<ProductDetails2> products);

    void onFailed(PayError error);
}
