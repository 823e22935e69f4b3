/*
 * Holds the decrypted pipo context and an error message. As PayRequest fills it, the context is
 * empty on failure and the message is empty on success.
 */
package com.bytedance.pipo.iap.common.ability.model;

public class DecryptResult {
    public final String result;
    public final String errorMessage;

    public DecryptResult(String result, String errorMessage) {
        this.result = result;
        this.errorMessage = errorMessage;
    }
}
