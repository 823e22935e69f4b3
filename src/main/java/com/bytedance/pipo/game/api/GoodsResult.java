/*
 * Field names must match the JSON keys the converter reads, so renaming a public field breaks the
 * mapping. rocketGoods or its goods list stays null when the key is absent.
 */
package com.bytedance.pipo.game.api;

import java.util.List;

/**
 * The goods the pay server offers for a server and role, as a Gson bean (the game converts it by
 * its JSON names).
 */
public class GoodsResult {
    public Data rocketGoods;

    public static class Data {
        public List<Goods> goods;
    }

    public static class Goods {
        public String productId;
        /**
         * Boxed, so a missing goodsType stays null rather than 0, unlike the primitive price
         * fields.
         */
        public Integer goodsType;
        public String currencyType;
        public long price;
        public String priceDesc;
        public long discountPrice;
    }
}
