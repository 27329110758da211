/*
 * Stands in for the account servers (sign-in, user and VIP info, vouchers, purchases) beside
 * AppServer. The QR screens talk to the sign-in server over Socket.IO (protocol 3, long polling):
 * on connecting the screen hears "connection", asks "getQrCode" and gets a code whose URL is a page
 * here; the phone that opens that page has scanned it ("scan"), and for a login code it signs in
 * with one of the catalogue's "accounts" ("login", with tokens issued here). "hello" is answered in
 * kind. Billing answers unpaid: a pay code is only ever scanned, every account is no VIP member and
 * has no vouchers and no purchases.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class SignInApi {
    /** How long a poll waits for something to send before it answers a no-op. */
    private static final long POLL_MILLIS = 10000;

    private final JsonObject catalogue;
    /** Open Socket.IO sessions by their id. */
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    /** The session that asked for each QR code. */
    private final Map<String, Session> codes = new ConcurrentHashMap<String, Session>();
    /** Signed-in accounts by the token issued at sign-in. */
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<String, JsonObject>();

    private static final class Session {
        final BlockingQueue<String> out = new LinkedBlockingQueue<String>();
        /** The "qrCodeType" of the last code asked for: login, pay, ... */
        volatile String qrCodeType;
    }

    SignInApi(JsonObject catalogue) {
        this.catalogue = catalogue;
    }

    /** The QR codes asked for so far (the URLs a phone opens), by code. */
    public Map<String, String> codes(String base) {
        Map<String, String> urls = new ConcurrentHashMap<String, String>();
        for (String code : codes.keySet()) {
            urls.put(code, scanUrl(base, code));
        }
        return urls;
    }

    private static String scanUrl(String base, String code) {
        return base + "/signin/scan?code=" + code;
    }

    // ---- Socket.IO over Engine.IO 3 long polling ----

    /** Answers a /socket.io/ request: the handshake, a poll (GET) or the client's packets (POST). */
    byte[] socket(String method, Map<String, String> query, byte[] body, String base) throws InterruptedException {
        String sid = query.get("sid");
        if (sid == null) {
            sid = UUID.randomUUID().toString();
            Session session = new Session();
            sessions.put(sid, session);
            // open, then the namespace's connect; the app's servers greet a connected screen
            session.out.add("40");
            session.out.add(event("connection", "connected"));
            String open = "0{\"sid\":\"" + sid + "\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":60000}";
            return payload(open).getBytes(StandardCharsets.UTF_8);
        }
        Session session = sessions.get(sid);
        if (session == null) {
            return null;
        }
        if ("POST".equals(method)) {
            for (String packet : decode(new String(body, StandardCharsets.UTF_8))) {
                receive(sid, session, packet, base);
            }
            return "ok".getBytes(StandardCharsets.UTF_8);
        }
        StringBuilder answer = new StringBuilder();
        String packet = session.out.poll(POLL_MILLIS, TimeUnit.MILLISECONDS);
        answer.append(payload(packet == null ? "6" : packet));
        while ((packet = session.out.poll()) != null) {
            answer.append(payload(packet));
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void receive(String sid, Session session, String packet, String base) {
        if (packet.equals("2")) {
            session.out.add("3");
        } else if (packet.equals("1") || packet.equals("41")) {
            sessions.remove(sid);
            codes.values().remove(session);
            // the closed session's waiting poll answers now (it holds one of the client's connections)
            session.out.add("6");
        } else if (packet.startsWith("42")) {
            JsonArray args = JsonParser.parseString(packet.substring(2)).getAsJsonArray();
            String name = args.get(0).getAsString();
            if (name.equals("hello") && args.size() > 1) {
                session.out.add(event("hello", args.get(1).getAsString()));
            } else if (name.equals("getQrCode") && args.size() > 1) {
                JsonObject params = JsonParser.parseString(args.get(1).getAsString()).getAsJsonObject();
                session.qrCodeType = params.has("qrCodeType") ? params.get("qrCodeType").getAsString() : "";
                codes.values().remove(session);
                String code = Long.toHexString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
                codes.put(code, session);
                session.out.add("42[\"getQrCode\"," + AppServer.obj("qrCode", scanUrl(base, code)) + "]");
            }
        }
    }

    private static String event(String name, String arg) {
        JsonArray packet = new JsonArray();
        packet.add(name);
        packet.add(arg);
        return "42" + packet;
    }

    /** One packet in the string payload form: its length in characters, a colon, the packet. */
    private static String payload(String packet) {
        return packet.length() + ":" + packet;
    }

    private static List<String> decode(String payload) {
        List<String> packets = new ArrayList<String>();
        int at = 0;
        while (at < payload.length()) {
            int colon = payload.indexOf(':', at);
            int length = Integer.parseInt(payload.substring(at, colon));
            packets.add(payload.substring(colon + 1, colon + 1 + length));
            at = colon + 1 + length;
        }
        return packets;
    }

    // ---- the phone's page ----

    /**
     * The page a phone opens from a QR code: the code is scanned; a login code signs in with the
     * catalogue's account named by "account" (the first when none is named). Null for an unknown code.
     */
    byte[] scan(Map<String, String> query, String base) {
        Session session = codes.get(String.valueOf(query.get("code")));
        if (session == null) {
            return null;
        }
        session.out.add("42[\"scan\"]");
        String text = "Scanned.";
        if ("login".equals(session.qrCodeType)) {
            JsonObject account = account("id", query.get("account"));
            if (account == null) {
                return null;
            }
            codes.values().remove(session);
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, account);
            session.out.add("42[\"login\"," + user(account, token, base) + "]");
            text = "Signed in as " + account.get("nickname").getAsString() + ".";
        }
        return page(text);
    }

    private static byte[] page(String text) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Account</title></head><body><p>" + text
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The page a phone opens from the VIP exchange code: billing answers unpaid, no coupon is
     * redeemed for the account whose token the code carries.
     */
    static byte[] exchange(Map<String, String> query) {
        return page("No coupon was redeemed: this account stays without VIP.");
    }

    /** The catalogue's account whose key has the value, or the first one when value is null. */
    private JsonObject account(String key, String value) {
        JsonArray accounts = catalogue.getAsJsonArray("accounts");
        if (value == null) {
            return accounts.get(0).getAsJsonObject();
        }
        return AppServer.find(accounts, key, value);
    }

    /**
     * What the account servers tell of an account (with its sign-in's token, when there is one): no
     * VIP member, no VIP time.
     */
    private static JsonObject user(JsonObject account, String token, String base) {
        String id = account.get("id").getAsString();
        return AppServer.obj("nickname", account.get("nickname"), "avatar", base + "/img/avatar-" + id + ".png?w=96&h=96",
                "openid", "openid-" + id, "accesstoken", token, "alvilinToken", token, "vusession", token, "userType", 1,
                "isVip", 0, "isContract", 0, "vipEndDate", 0, "vipStartDate", 0, "vuserid", id);
    }

    // ---- the account APIs ----

    /** The answer for an /api/account/ path, or null when the path is unknown. */
    JsonElement answer(String path, Map<String, String> query, String base) {
        switch (path) {
            case "/api/account/page_config":
                // the QR screen's background, by the screen's name (login, pay, ...)
                return AppServer.obj("data", AppServer.obj("background",
                        base + "/img/qr-" + query.get("name") + ".png?w=1280&h=720"));
            case "/api/account/user_info": {
                // the signed-in account by its token; a token this server did not issue has expired
                String token = String.valueOf(query.get("alvilinToken"));
                JsonObject account = tokens.get(token);
                return account == null ? AppServer.obj("code", 452, "msg", "login expired")
                        : AppServer.obj("code", 0, "data", user(account, token, base));
            }
            case "/api/account/vip_state": {
                // the last account that signed in on the box, by its open id
                String openId = String.valueOf(query.get("openid"));
                JsonObject account = openId.startsWith("openid-") ? account("id", openId.substring(7)) : null;
                return account == null ? AppServer.obj("code", 1, "msg", "unknown account")
                        : AppServer.obj("code", 0, "data", user(account, null, base));
            }
            case "/api/account/products": {
                // the VIP offers: a card per product of the catalogue
                JsonArray cards = new JsonArray();
                for (JsonElement product : catalogue.getAsJsonArray("vipProducts")) {
                    cards.add(AppServer.array(product));
                }
                return AppServer.obj("code", 0, "data", cards);
            }
            case "/api/account/vouchers":
                return AppServer.obj("code", 0, "message", "ok", "total", 0, "count", 0, "vouchers", new JsonArray());
            case "/api/account/purchases":
                return AppServer.obj("historyItems", new JsonArray());
            default:
                return null;
        }
    }
}
