package com.bytedance.ttgame.module.pay.api;

import org.json.JSONObject;

/** The pay module: it encrypts the pay API's parameters and decrypts its answers. */
public interface IPayService {
    /** The parameters encrypted and Base64-encoded into the one value the pay API takes. */
    String encodeAndEncryptParameters(JSONObject parameters);

    /** The plain bytes of an encrypted answer, or null when it does not decrypt. */
    byte[] decodeAndDecrypt(String data);
}
