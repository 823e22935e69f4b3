/*
 * Gson fills these fields. A missing goodsType stays null because it is boxed, while a missing
 * price or discountPrice reads 0.
 */
package com.bytedance.ttgame.rocketapi.pay;

import java.util.List;

/** The goods list, as the pay server sends it (a Gson bean); prices are in cents. */
public class Data {
    public List<Item> goods;

    public static class Item {
        public String productId;
        public Integer goodsType;
        public String currencyType;
        public long price;
        public String priceDesc;
        public long discountPrice;
    }
}
