/*
 * Models one Google Play product for the shared product type. It fills the base class fields (id,
 * type, title, description, price, micros, currency, period) from a ProductDetails, a SkuDetails
 * or a raw JSON string. The ProductDetails constructor also keeps the subscription offers or the
 * one-time offer; toMap turns these into a flat string map, and getGpOfferIdToken takes a token
 * from them. mOriginalJson holds the product's JSON text: for ProductDetails it is cut out of
 * toString by parseOriginalJson, and for SkuDetails it comes from getOriginalJson. toString and
 * getGpSkuDetailsToken both read it.
 */
package com.bytedance.pipo.iap.google.model;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;
import com.bytedance.pipo.iap.google.helper.GoogleIapHelper;
import com.bytedance.pipo.iap.model.AbsIapProduct;
import com.bytedance.pipo.iap.model.IapChannelUserData;
import com.bytedance.pipo.iap.model.IapPaymentMethod;
import com.bytedance.pipo.payment.common.lib.support.PaymentContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 商品实体类
 */
public class GoogleIapProduct extends AbsIapProduct {
    private final String logTag = "GoogleIapProduct";
    /**
     * Set only by the ProductDetails constructor; stays null for products built from SkuDetails or
     * a JSON string.
     */
    private ProductDetails productDetails;
    /**
     * Set only by the SkuDetails constructor, after the JSON constructor has already filled the
     * fields.
     */
    private SkuDetails skuDetails;

    /**
     * Filled only for subscription products built from ProductDetails. While it is null, toMap
     * writes an empty offer array for a subscription.
     */
    public List<ProductDetails.SubscriptionOfferDetails> subscriptionOffers;
    public ProductDetails.OneTimePurchaseOfferDetails oneTimeOffer;

    /*
     * @param details ProductDetails转换成GoogleIapProduct
     * */
    public GoogleIapProduct(ProductDetails details) {
        PaymentContext.getInstance().getLogger().info(logTag, "convert ProductDetails to GoogleIapProduct, original productId is:" + details.getProductId());

        // Sets mOriginalJson, falling back to an empty string when the JSON text cannot be found.
        parseOriginalJson(details);

        productDetails = details;
        // Subscription status comes from the product type alone; any other type is handled as a
        // one-time product.
        this.mIsSubscription = details.getProductType().equals(BillingClient.ProductType.SUBS);
        this.mProductId = details.getProductId();
        this.mProductType = details.getProductType();
        this.mTitle = details.getTitle();
        this.mDescription = details.getDescription();
        if (mIsSubscription) {
            this.subscriptionOffers = details.getSubscriptionOfferDetails();
            // A subscription's price fields come from the one pricing phase GoogleIapHelper
            // returns. If it returns null, those fields and mSubscriptionPeriod keep their base
            // class defaults.
            ProductDetails.PricingPhase phase = GoogleIapHelper.getPricingPhase(details);
            if (phase != null) {
                this.mSubscriptionPeriod = phase.getBillingPeriod();
                this.mPrice = phase.getFormattedPrice();
                this.mPriceAmountMicros = phase.getPriceAmountMicros();
                this.mPriceCurrencyCode = phase.getPriceCurrencyCode();
            }
        } else {
            this.mSubscriptionPeriod = "";
            oneTimeOffer = details.getOneTimePurchaseOfferDetails();
            // The offer is kept in oneTimeOffer for getGpOfferIdToken. A missing offer leaves the
            // price fields unset.
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
            if (offerDetails != null) {
                this.mPrice = offerDetails.getFormattedPrice();
                this.mPriceAmountMicros = offerDetails.getPriceAmountMicros();
                this.mPriceCurrencyCode = offerDetails.getPriceCurrencyCode();
            }
        }
        // All three constructors mark the product as a Google payment method, with two empty
        // strings.
        this.mChannelUserData = new IapChannelUserData(IapPaymentMethod.GOOGLE, "", "");
    }

    @Deprecated
    public GoogleIapProduct(String mOriginalJson) {
        this.mOriginalJson = mOriginalJson;
        // Starting from an empty object means a parse failure is only logged. Every opt lookup
        // then returns its default, so the product ends up with empty strings, zero micros and
        // mIsSubscription false.
        JSONObject object = new JSONObject();
        try {
            object = new JSONObject(this.mOriginalJson);
        } catch (JSONException e) {
            PaymentContext.getInstance().getLogger().error(logTag, "mOriginalJson parse json error:" + this.mOriginalJson);
        }
        this.mProductId = object.optString("productId");
        this.mProductType = object.optString("type");
        this.mIsSubscription = mProductType.equals(BillingClient.ProductType.SUBS);
        this.mPrice = object.optString("price");
        this.mPriceAmountMicros = object.optLong("price_amount_micros");
        this.mPriceCurrencyCode = object.optString("price_currency_code");
        this.mTitle = object.optString("title");
        this.mSubscriptionPeriod = object.optString("subscriptionPeriod");
        this.mDescription = object.optString("description");
        this.mChannelUserData = new IapChannelUserData(IapPaymentMethod.GOOGLE, "", "");
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    @Deprecated
    public GoogleIapProduct(SkuDetails skuDetails) {
        // Parsing is delegated to the JSON constructor, so subscriptionOffers and oneTimeOffer
        // stay null for products built from SkuDetails.
        this(skuDetails.getOriginalJson());
        this.skuDetails = skuDetails;
    }

    /**
     * ChannelSkuId and Currency are always present. Subscriptions add GP_subscriptionOfferDetails;
     * other types add OneOffAmountValue. For example, a one-time product with 1990000 micros gets
     * OneOffAmountValue "1990000".
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("ChannelSkuId", getProductId());
        map.put("Currency", getPriceCurrencyCode());
        if (getProductType().equals(BillingClient.ProductType.SUBS)) {
            JSONArray array = new JSONArray();
            try {
                if (subscriptionOffers != null) {
                    for (ProductDetails.SubscriptionOfferDetails offerDetails : subscriptionOffers) {
                        JSONObject subObject = new JSONObject();
                        subObject.put("basePlanId", offerDetails.getBasePlanId());
                        subObject.put("offerId", offerDetails.getOfferId());
                        subObject.put("offerToken", offerDetails.getOfferToken());
                        JSONArray pricingPhases = new JSONArray();
                        for (ProductDetails.PricingPhase pricingPhase : offerDetails.getPricingPhases().getPricingPhaseList()) {
                            String formattedPrice = pricingPhase.getFormattedPrice();
                            long priceAmountMicros = pricingPhase.getPriceAmountMicros();
                            String priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                            int billingCycleCount = pricingPhase.getBillingCycleCount();
                            String billingPeriod = pricingPhase.getBillingPeriod();
                            int recurrenceMode = pricingPhase.getRecurrenceMode();
                            JSONObject pricingPhaseJson = new JSONObject();
                            pricingPhaseJson.put("priceAmountMicros", priceAmountMicros);
                            pricingPhaseJson.put("priceCurrencyCode", priceCurrencyCode);
                            pricingPhaseJson.put("formattedPrice", formattedPrice);
                            pricingPhaseJson.put("billingPeriod", billingPeriod);
                            pricingPhaseJson.put("recurrenceMode", recurrenceMode);
                            // A billingCycleCount of 0 is left out of the phase object instead of
                            // being written as 0.
                            if (billingCycleCount != 0) {
                                pricingPhaseJson.put("billingCycleCount", billingCycleCount);
                            }
                            pricingPhases.put(pricingPhaseJson);
                        }
                        subObject.put("pricingPhases", pricingPhases);
                        JSONArray offerTags = new JSONArray();
                        for (String offerTag : offerDetails.getOfferTags()) {
                            offerTags.put(offerTag);
                        }
                        subObject.put("offerTags", offerTags);
                        array.put(subObject);
                    }
                }
            } catch (Exception ignore) {
            }
            // An exception while building stops the loop silently. Offers finished before it stay
            // in the array and are still written; with no offers the value is "[]".
            map.put("GP_subscriptionOfferDetails", array.toString());
        } else {
            map.put("OneOffAmountValue", String.valueOf(getPriceAmountMicros()));
        }

        return map;
    }

    /*
     * 解析 ProductDetails 里面 originalJson 字段
     * */
    private void parseOriginalJson(ProductDetails details) {
        try {
            // The JSON is cut out of the object's toString text: the lazy group takes everything
            // between jsonString=' and the first following ', parsedJson=. For example,
            // ...jsonString='{"productId":"p1"}', parsedJson=... yields {"productId":"p1"}. Only
            // the first match is used.
            String toString = details.toString();
            // 获取jsonString并且解析
            Pattern pattern = Pattern.compile("jsonString='(.*?)', parsedJson=");
            Matcher matcher = pattern.matcher(toString);
            String jsonString = null;
            if (matcher.find()) {
                jsonString = matcher.group(1);
            }
            // No match and any exception both leave mOriginalJson empty rather than null.
            if (jsonString != null) {
                mOriginalJson = jsonString;
            } else {
                mOriginalJson = "";
            }
        } catch (Exception e) {
            mOriginalJson = "";
        }
    }

    @Override
    public String toString() {
        // Null or empty JSON gives an empty string, so toString never returns null.
        if (TextUtils.isEmpty(mOriginalJson)) {
            return "";
        }
        return mOriginalJson;
    }

    @Override
    public String getGpSkuDetailsToken() {
        try {
            // A missing key yields an empty string through optString; only a parse failure falls
            // back to the base class value.
            JSONObject jsonObject = new JSONObject(this.mOriginalJson);
            return jsonObject.optString("skuDetailsToken");
        } catch (JSONException e) {
            return super.getGpSkuDetailsToken();
        }
    }

    @Override
    public String getGpOfferIdToken() {
        // The one-time offer takes precedence. For subscriptions the token of the last offer in
        // the list is returned; with neither, the base class value is used.
        if (oneTimeOffer != null) {
            return oneTimeOffer.zza();
        }
        if (subscriptionOffers != null) {
            return subscriptionOffers.get(subscriptionOffers.size() - 1).getOfferToken();
        }
        return super.getGpOfferIdToken();
    }
}
