/*
 * Copies each ProductInfo's id, title, description, formatted price, micros amount and currency
 * into the game's product types, keeping list order.
 */
package com.bytedance.pipo.game.impl.model;

import com.bytedance.pipo.game.api.Product;
import com.bytedance.pipo.game.api.SubscriptionProduct;

import java.util.ArrayList;
import java.util.List;

/** Turns Google products into the game's product types; a null list gives an empty one. */
public class ProductConverter {

    public static List<Product> toProducts(List<ProductInfo> infos) {
        List<Product> list = new ArrayList<>();
        for (ProductInfo info : infos == null ? new ArrayList<ProductInfo>() : infos) {
            // ProductInfo chooses between one-time pricing and first-phase subscription pricing
            // itself, so this loop handles either kind.
            list.add(new Product(info.getProductId(), info.getDetails().getTitle(), info.getDetails().getDescription(),
                    info.getPrice(), info.getPriceAmountMicros(), info.getCurrency()));
        }
        return list;
    }

    public static List<SubscriptionProduct> toSubscriptions(List<ProductInfo> infos) {
        List<SubscriptionProduct> list = new ArrayList<>();
        for (ProductInfo info : infos == null ? new ArrayList<ProductInfo>() : infos) {
            // Only subscriptions add the billing period, which ProductInfo gives as null for
            // in-app items.
            list.add(new SubscriptionProduct(info.getProductId(), info.getDetails().getTitle(), info.getDetails().getDescription(),
                    info.getPrice(), info.getPriceAmountMicros(), info.getCurrency(), info.getBillingPeriod()));
        }
        return list;
    }
}
