/*
 * Derives the AES key once, in the constructor, from the channel config's pay section. It then
 * uses that key to encrypt request parameters and decrypt answers. The config is round-tripped
 * through Gson JSON to reach its "pay" map and bind it to PayConfig.
 */
package gsdk.impl.pay.toutiao;

import android.util.Base64;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.pay.api.IPayService;
import com.bytedance.ttgame.module.pay.api.PayConfig;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The pay module's service. The pay API's parameters and answers are AES-CBC encrypted with a key
 * drawn from the channel config's iapKey (the first 16 bytes of its SHA-256), a random IV in front,
 * all Base64-encoded.
 */
public class PayService implements IPayService {
    private final SecretKeySpec key;

    public PayService() {
        Object channelConfig = ModuleManager.INSTANCE.getService(IMainInternalService.class).getChannelConfig();
        // Serialising the config and reading it back as a Map gives access to its "pay" entry
        // whatever the config's class. If there is no such entry, config ends up null, iapKey
        // throws inside the try, and the constructor fails with IllegalStateException.
        Map<?, ?> pay = (Map<?, ?>) new Gson().fromJson(new Gson().toJson(channelConfig), Map.class).get("pay");
        PayConfig config = new Gson().fromJson(new Gson().toJson(pay), PayConfig.class);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(config.iapKey.getBytes(StandardCharsets.UTF_8));
            // Only the first 16 of the 32 digest bytes are kept, which gives an AES-128 key.
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String encodeAndEncryptParameters(JSONObject parameters) {
        try {
            byte[] iv = new byte[16];
            // A fresh random IV per call makes identical parameters encrypt differently each time.
            // The receiver reads the IV back from the first 16 bytes.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(parameters.toString().getBytes(StandardCharsets.UTF_8));
            // The layout is a 16-byte IV followed by the ciphertext. For example, 20 bytes of JSON
            // pad to 32, so the output is 48 bytes, or 64 Base64 characters.
            byte[] all = Arrays.copyOf(iv, 16 + encrypted.length);
            System.arraycopy(encrypted, 0, all, 16, encrypted.length);
            return Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public byte[] decodeAndDecrypt(String data) {
        try {
            byte[] all = Base64.decode(data, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, 16));
            // Any failure returns null instead of throwing: bad Base64, fewer than 16 bytes, a
            // wrong key or bad padding. Callers must check for null.
            return cipher.doFinal(all, 16, all.length - 16);
        } catch (Exception e) {
            return null;
        }
    }
}
