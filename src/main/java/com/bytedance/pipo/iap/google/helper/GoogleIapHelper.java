/*
 * Static helpers for Google Play billing data. One picks the pricing phase a subscription settles
 * on; the other checks a purchase's RSA signature against a Base64 public key. Both are stateless
 * and need no call order, and the private constructor keeps the class from being instantiated.
 */
package com.bytedance.pipo.iap.google.helper;

import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.ProductDetails;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

public final class GoogleIapHelper {
    private GoogleIapHelper() {
    }

    /** A subscription's recurring price: the last phase of its last offer, or null without offers. */
    public static ProductDetails.PricingPhase getPricingPhase(ProductDetails details) {
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) {
            return null;
        }
        // With offers [A, B] and B's phases [trial, intro, regular], this picks B's regular phase;
        // if that last offer has no phases, the result is null rather than an index error.
        List<ProductDetails.PricingPhase> phases = offers.get(offers.size() - 1).getPricingPhases().getPricingPhaseList();
        return phases.isEmpty() ? null : phases.get(phases.size() - 1);
    }

    /**
     * Whether the store signed the purchase JSON with the key whose public half (Base64 X.509)
     * the app was given. Without a key nothing verifies.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the string, so data that was
            // re-serialized before this call will not verify.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
