package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the account server's seamless login: it keeps, per Play Games player, the game
 * accounts linked to it, and logs in with one of them. Every request carries the player id and
 * its session id; link and unlink carry the logged-in user and its token. Answers are
 * {"code":0,"message":"success","data":{..}}, or a non-zero code with a message.
 */
public final class AccountEndpoints {
    static final int NO_SESSION = 1001;
    static final int NOT_LOGGED_IN = 1002;
    static final int NOT_LINKED = 1003;

    /** player id -> (user id -> user type) of the linked accounts. */
    private final Map<String, Map<Long, Integer>> links = new LinkedHashMap<>();

    private AccountEndpoints() {
    }

    public static void install(StandInServer server) {
        AccountEndpoints accounts = new AccountEndpoints();
        server.route("/passport/seamless/accounts", accounts::accounts)
                .route("/passport/seamless/login", accounts::login)
                .route("/passport/seamless/link", accounts::link)
                .route("/passport/seamless/unlink", accounts::unlink);
    }

    private synchronized StandInServer.Response accounts(StandInServer.Request request) throws Exception {
        Map<String, String> params = request.params();
        if (params.getOrDefault("session_id", "").isEmpty()) {
            return error(NO_SESSION, "no Play Games session");
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Long, Integer> account : linked(params).entrySet()) {
            list.put(new JSONObject().put("user_id", account.getKey()).put("user_type", account.getValue()));
        }
        return ok(new JSONObject().put("accounts", list));
    }

    private synchronized StandInServer.Response login(StandInServer.Request request) throws Exception {
        Map<String, String> params = request.params();
        if (params.getOrDefault("session_id", "").isEmpty()) {
            return error(NO_SESSION, "no Play Games session");
        }
        long userId = Long.parseLong(params.getOrDefault("user_id", "0"));
        Integer userType = linked(params).get(userId);
        if (userType == null) {
            return error(NOT_LINKED, "account not linked to this player");
        }
        return ok(new JSONObject().put("user_id", userId).put("user_type", userType)
                .put("token", UUID.randomUUID().toString()));
    }

    private synchronized StandInServer.Response link(StandInServer.Request request) throws Exception {
        Map<String, String> params = request.params();
        StandInServer.Response refused = checkUser(params);
        if (refused != null) {
            return refused;
        }
        linked(params).put(Long.parseLong(params.get("user_id")), Integer.parseInt(params.getOrDefault("user_type", "0")));
        return ok(new JSONObject());
    }

    private synchronized StandInServer.Response unlink(StandInServer.Request request) throws Exception {
        Map<String, String> params = request.params();
        StandInServer.Response refused = checkUser(params);
        if (refused != null) {
            return refused;
        }
        if (linked(params).remove(Long.parseLong(params.get("user_id"))) == null) {
            return error(NOT_LINKED, "account not linked to this player");
        }
        return ok(new JSONObject());
    }

    private StandInServer.Response checkUser(Map<String, String> params) throws Exception {
        if (params.getOrDefault("session_id", "").isEmpty()) {
            return error(NO_SESSION, "no Play Games session");
        }
        if (params.getOrDefault("user_id", "0").equals("0") || params.getOrDefault("token", "").isEmpty()) {
            return error(NOT_LOGGED_IN, "no logged-in account");
        }
        return null;
    }

    private Map<Long, Integer> linked(Map<String, String> params) {
        return links.computeIfAbsent(params.getOrDefault("player_id", ""), k -> new LinkedHashMap<>());
    }

    private static StandInServer.Response ok(JSONObject data) throws Exception {
        return new StandInServer.Response(200, new JSONObject().put("code", 0).put("message", "success").put("data", data).toString());
    }

    private static StandInServer.Response error(int code, String message) throws Exception {
        return new StandInServer.Response(200, new JSONObject().put("code", code).put("message", message).toString());
    }
}
