/*
 * Supplies the pay stack with per-request parameters and forwards its events to the SDK log. Both
 * go through the main internal service, which each call looks up anew from ModuleManager.
 */
package gsdk.impl.pay.toutiao;

import com.bytedance.pipo.game.api.ApiAdapter;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The SDK's side of the game pay stack's requests: the app and device in each, its events to the SDK's log. */
public class PayApiAdapter implements ApiAdapter {
    @Override
    public Map<String, String> getCommonParams() {
        // There is no null check here, so the main service must be registered;
        // PayEventTracker.send instead skips logging when it is missing.
        IMainInternalService main = ModuleManager.INSTANCE.getService(IMainInternalService.class);
        Map<String, String> params = new HashMap<>();
        params.put("aid", main.getSdkConfig().appId);
        params.put("device_id", main.getDeviceId());
        params.put("install_id", main.getInstallId());
        // The os value is fixed; the other three values come from the main service on every call.
        params.put("os", "android");
        return params;
    }

    @Override
    public void sendEvent(String event, JSONObject params) {
        ModuleManager.INSTANCE.getService(IMainInternalService.class).sendLog(event, params);
    }
}
