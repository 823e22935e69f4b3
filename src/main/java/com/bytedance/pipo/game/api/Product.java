/*
 * Immutable product record whose final fields are all set once by the constructor, with no
 * validation.
 */
package com.bytedance.pipo.game.api;

/** A product as Google Play sells it: id, title, description and price. */
public class Product {
    private final String productId;
    private final String title;
    private final String description;
    private final String price;
    /**
     * The price in millionths of the currency unit, for example 4990000 for 4.99.
     */
    private final long priceAmountMicros;
    private final String currency;

    /**
     * price is display text, while priceAmountMicros and currency carry the same amount in numeric
     * form.
     */
    public Product(String productId, String title, String description, String price, long priceAmountMicros, String currency) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.currency = currency;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The formatted price, e.g. "USD 4.99". */
    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getCurrency() {
        return currency;
    }
}
