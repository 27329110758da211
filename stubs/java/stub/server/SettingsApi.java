/*
 * Stands in for the settings and account servers beside AppServer: the log upload of the send-log
 * screen (kept here, so a test can read what arrived), the web pages the web views open, one per
 * entry of the catalogue's "webPages", and the bind account's pairing: a box registers for a token,
 * asks pin codes for it, and the pairing site (/api/settings/bind/pair) binds the token of a live
 * pin code to one of the catalogue's "accounts", until the box unbinds it. Also the programmes by
 * id that the backend's chase-drama check asks for, each updated to its last episode.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

public final class SettingsApi {
    private static final List<byte[]> LOGS = new CopyOnWriteArrayList<byte[]>();
    /** The account id bound to each registered token, "" while none is. */
    private static final Map<String, String> BOUND = new ConcurrentHashMap<String, String>();
    /** The token that each live pin code stands for. */
    private static final Map<String, String> PINS = new ConcurrentHashMap<String, String>();
    private static final int PIN_SECONDS = 300;

    private SettingsApi() {
    }

    /** The bodies of the log uploads received, oldest first. */
    public static List<byte[]> uploadedLogs() {
        return LOGS;
    }

    /** The HTML page of the catalogue's web page with the id, or null when there is none. */
    static byte[] page(JsonObject catalogue, String id) {
        for (JsonElement e : catalogue.getAsJsonArray("webPages")) {
            JsonObject page = e.getAsJsonObject();
            if (page.get("id").getAsString().equals(id)) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.get("title").getAsString()
                        + "</title></head><body><h1>" + page.get("title").getAsString() + "</h1><p>"
                        + page.get("text").getAsString() + "</p></body></html>";
                return html.getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** A new pin code for a registered token, as "code,seconds to live"; "" for an unknown token. */
    static byte[] pinCode(Map<String, String> query) {
        String token = query.get("token");
        if (token == null || !BOUND.containsKey(token)) {
            return new byte[0];
        }
        String pin = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
        PINS.put(pin, token);
        return (pin + "," + PIN_SECONDS).getBytes(StandardCharsets.UTF_8);
    }

    /** The catalogue's account with the id, or null. */
    private static JsonObject account(JsonObject catalogue, String id) {
        for (JsonElement e : catalogue.getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The answer for a /api/settings/ path, or null when the path is unknown. */
    /** {"items":[{_id,title,category_id,poster,cur_episode}]}: those of the posted {"ids":[..]} that the catalogue holds. */
    static JsonElement programsBatch(AppServer server, AppServer.Call c) {
        JsonArray items = new JsonArray();
        for (JsonElement id : JsonParser.parseString(new String(c.body, StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("ids")) {
            JsonObject p = AppServer.find(server.programmes(), "id", id.getAsString());
            if (p != null) {
                JsonObject video = AppServer.video(c, p);
                video.add("cur_episode", p.get("episodes"));
                items.add(video);
            }
        }
        return AppServer.obj("items", items);
    }

    static JsonElement answer(JsonObject catalogue, String path, Map<String, String> query, byte[] body) {
        switch (path) {
            case "/api/settings/logcat": {
                // a multipart form with the log file; {"code":0} once it holds one
                JsonObject out = new JsonObject();
                boolean hasFile = body.length > 0 && new String(body, StandardCharsets.ISO_8859_1)
                        .contains("name=\"file\"");
                if (hasFile) {
                    LOGS.add(body);
                }
                out.addProperty("code", hasFile ? 0 : 1);
                return out;
            }
            case "/api/settings/bind/register": {
                String token = UUID.randomUUID().toString();
                BOUND.put(token, "");
                return AppServer.obj("code", 0, "token", token);
            }
            case "/api/settings/bind/pair": {
                // the pairing site: the pin code's token is bound to the account
                String token = PINS.get(String.valueOf(query.get("pincode")));
                JsonObject account = account(catalogue, String.valueOf(query.get("account")));
                if (token == null || account == null) {
                    return AppServer.obj("code", 1, "msg", token == null ? "unknown pin code" : "unknown account");
                }
                PINS.values().remove(token);
                BOUND.put(token, account.get("id").getAsString());
                return AppServer.obj("code", 0);
            }
            case "/api/settings/bind/status": {
                String id = BOUND.get(String.valueOf(query.get("token")));
                if (id == null) {
                    return AppServer.obj("code", 1, "msg", "unknown token");
                }
                JsonObject account = account(catalogue, id);
                return account == null ? AppServer.obj("code", 0, "bound", false)
                        : AppServer.obj("code", 0, "bound", true, "userId", id, "forumId", account.get("nickname"));
            }
            case "/api/settings/bind/unbind": {
                String token = String.valueOf(query.get("token"));
                boolean known = BOUND.containsKey(token);
                if (known) {
                    BOUND.put(token, "");
                }
                return AppServer.obj("code", known ? 0 : 1);
            }
            default:
                return null;
        }
    }
}
