/*
 * Sends the two minors checks to the pay server. Both go through send, which posts to the endpoint
 * and turns the answer into one MinorsCallback call on the main thread.
 */
package com.bytedance.pipo.game.minors;

import com.bytedance.pipo.game.ErrorMapper;
import com.bytedance.pipo.game.impl.net.NetEndpoints;

import java.util.HashMap;
import java.util.Map;

/** Asks the pay server whether the player may pay as a minor. */
public class MinorsVerifier {

    /** Checks a birthday and the device's black box; the answer carries a token for later checks. */
    public static void verify(String birthday, String blackBox, MinorsCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("birthday", birthday);
        // A null birthday or black box is left out of the form by post.
        params.put("black_box", blackBox);
        send(NetEndpoints.MINORS_VERIFY, params, callback);
    }

    /** Checks again with the token an earlier check gave. */
    public static void verifyToken(String token, MinorsCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        send(NetEndpoints.MINORS_VERIFY_TOKEN, params, callback);
    }

    private static void send(String path, Map<String, String> params, MinorsCallback callback) {
        NetEndpoints.post(path, params, (code, message, data) -> {
            // The data object as text, or "" when the answer carried no data.
            if (code == 0) {
                callback.onSuccess(data == null ? "" : data.toString());
            } else {
                // Every other code, including -1 for a network failure, is mapped by ErrorMapper.
                callback.onFailed(ErrorMapper.map(code, message));
            }
        });
    }
}
