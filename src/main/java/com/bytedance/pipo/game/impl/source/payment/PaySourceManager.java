/*
 * Fetches the goods list for a game server and area from the pay server and hands it to the game
 * as a GoodsResult. The single instance posts pid, area code and the sandbox flag to SOURCE_INIT,
 * and its callback runs on the main thread.
 */
package com.bytedance.pipo.game.impl.source.payment;

import android.content.Context;

import com.bytedance.pipo.game.ErrorMapper;
import com.bytedance.pipo.game.api.GoodsResult;
import com.bytedance.pipo.game.api.InitFinishCallback;
import com.bytedance.pipo.game.impl.net.NetEndpoints;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/** The payment source: the goods the pay server offers for a game server and area. */
public class PaySourceManager {
    private static final PaySourceManager INSTANCE = new PaySourceManager();

    public static PaySourceManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String pid, String areaCode, boolean isSandbox, InitFinishCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("pid", pid);
        params.put("area_code", areaCode);
        // Sent as the text "true" or "false".
        params.put("sandbox", String.valueOf(isSandbox));
        NetEndpoints.post(NetEndpoints.SOURCE_INIT, params, (code, message, data) -> {
            // A server error code, a network failure (-1) or an answer without data all go through
            // ErrorMapper to onFailed.
            if (code != 0 || data == null) {
                callback.onFailed(ErrorMapper.map(code, message));
                return;
            }
            GoodsResult result = new GoodsResult();
            // data is turned back into text so Gson can map it onto GoodsResult.Data.
            result.rocketGoods = new Gson().fromJson(data.toString(), GoodsResult.Data.class);
            callback.onSuccess(result);
        });
    }
}
