/*
 * Stands in for the WeChat binding server beside AppServer (the "wechat" URL parameter): a box asks
 * for its QR code (get_qr), whose URL is the scan page here; a phone that opens it with an openid
 * (one of the catalogue's "accounts") binds that WeChat user to the box. The box reads its bound
 * users (get_users), whether any is bound (get_stat), and unbinds one (compel_unbind).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public final class WeixinApi {
    /** The openids bound to each box, by the box's id. */
    private static final Map<String, Set<String>> BOUND = new ConcurrentHashMap<String, Set<String>>();

    private WeixinApi() {
    }

    private static Set<String> bound(String box) {
        return BOUND.computeIfAbsent(String.valueOf(box), k -> new CopyOnWriteArraySet<String>());
    }

    /** The catalogue's account with the id, or null. */
    private static JsonObject user(JsonObject catalogue, String openId) {
        for (JsonElement e : catalogue.getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(openId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The answer for a path under /wechat, or null when the path is unknown. */
    static JsonElement answer(JsonObject catalogue, String path, Map<String, String> query, String base) {
        String box = query.get("id");
        switch (path) {
            case "/api_cli/get_qr":
                return AppServer.obj("err", box == null || box.isEmpty() ? 1 : 0, "data", base + "/wechat/scan?id=" + box);
            case "/scan": {
                // the phone: binds the WeChat user with the openid
                JsonObject user = user(catalogue, String.valueOf(query.get("openid")));
                if (user == null || box == null) {
                    return AppServer.obj("err", 1, "msg", "unknown user");
                }
                bound(box).add(user.get("id").getAsString());
                return AppServer.obj("err", 0, "msg", "bound");
            }
            case "/api_cli/get_users": {
                JsonArray users = new JsonArray();
                for (String openId : bound(box)) {
                    JsonObject user = user(catalogue, openId);
                    users.add(AppServer.obj("openid", openId, "nickname", user.get("nickname"),
                            "headimgurl", base + "/img/wx-" + openId + ".png?w=80&h=80"));
                }
                return AppServer.obj("err", 0, "data", users);
            }
            case "/api_cli/get_stat":
                return AppServer.obj("msg", "no-error", "data", !bound(box).isEmpty());
            case "/api_cli/compel_unbind":
                return AppServer.obj("err", 0, "data", bound(box).remove(String.valueOf(query.get("openid"))));
            default:
                return null;
        }
    }
}
