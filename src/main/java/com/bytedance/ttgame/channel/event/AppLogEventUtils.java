/*
 * Builds the parameters of login and Play Games events and sends them to ICoreInternalService,
 * which ModuleManager looks up again on every send. The private put returns its object so that
 * calls chain, and withError adds the four error fields only for a non-null error.
 */
package com.bytedance.ttgame.channel.event;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.ICoreInternalService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login and Play Games events, sent through the core service's event log.
 */
public final class AppLogEventUtils {
    private AppLogEventUtils() {
    }

    public static void pgsGetAccountRelation() {
        send("pgs_get_account_relation", new JSONObject());
    }

    public static void pgsGetAccountRelationFail(GSDKError error) {
        send("pgs_get_account_relation_fail", withError(new JSONObject(), error));
    }

    public static void sendLoginCall() {
        send("login_call", new JSONObject());
    }

    public static void loginFail(GSDKError error, String loginId) {
        // With a null error and loginId "abc", the parameters are just {"login_id":"abc"};
        // org.json drops a key whose value is null, so a null loginId adds nothing.
        send("login_fail", put(withError(new JSONObject(), error), "login_id", loginId));
    }

    public static void pgsLinkPersonaStart() {
        send("pgs_link_persona_start", new JSONObject());
    }

    public static void pgsLinkPersonaFail(GSDKError error, long duration) {
        send("pgs_link_persona_fail", put(withError(new JSONObject(), error), "duration", duration));
    }

    public static void pgsUnlinkPersonaStart(int scene) {
        send("pgs_unlink_persona_start", put(new JSONObject(), "scene", scene));
    }

    public static void pgsUnlinkPersonaFail(GSDKError error, int scene, long duration) {
        // The calls nest from the inside out: error fields first, then scene, then duration, all
        // into the same object.
        send("pgs_unlink_persona_fail", put(put(withError(new JSONObject(), error), "scene", scene), "duration", duration));
    }

    private static JSONObject withError(JSONObject params, GSDKError error) {
        if (error != null) {
            put(params, "error_code", error.getCode());
            // A null message from the error leaves error_msg out, because putting null removes the
            // key.
            put(params, "error_msg", error.getMessage());
            put(params, "extra_error_code", error.getExtraErrorCode());
            put(params, "extra_error_msg", error.getExtraErrorMessage());
        }
        return params;
    }

    private static JSONObject put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException ignored) {
            // only non-finite numbers are refused, and none are put here
        }
        return params;
    }

    private static void send(String event, JSONObject params) {
        // The event is dropped without notice when the core service is not in the build.
        ICoreInternalService core = ModuleManager.INSTANCE.getService(ICoreInternalService.class);
        if (core != null) {
            core.sendLog(event, params);
        }
    }
}
