/*
 * Stands in for the claw machines' (wawa) server: players registered by box, their coins and
 * sessions, the rooms, coin packs and check-in calendar of the catalogue's "miniApps.wawa", the
 * grabs played (a room's machine catches on every "catchEvery"-th grab) and their prizes. AppServer
 * hands it the paths under /wawa/; answers are {code, msg, data}.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class WawaApi {
    private final JsonObject wawa;
    private final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
    /** every grab played, oldest first: {userId, roomId, name, imageUrl, time, caughtStatus, successStatus, userName} */
    private final List<JsonObject> grabs = new ArrayList<JsonObject>();
    private final Map<String, Integer> checkIns = new HashMap<String, Integer>();
    private final Map<String, Long> lastCheckIn = new HashMap<String, Long>();

    WawaApi(JsonObject catalogue) {
        wawa = catalogue.getAsJsonObject("miniApps").getAsJsonObject("wawa");
    }

    synchronized byte[] answer(String method, String path, AppServer.Call c, String token) {
        JsonObject body = c.body.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(c.body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement data;
        if (path.equals("v1/users") && method.equals("POST")) {
            String id = "u" + (users.size() + 1);
            JsonObject user = AppServer.obj("userId", id, "userName", "Player " + (users.size() + 1),
                    "token", UUID.randomUUID().toString().replace("-", ""), "amount", wawa.get("welcomeCoins").getAsString(),
                    "headerIcon", c.base + "/img/wawa-" + id + ".png?w=48&h=48");
            users.put(id, user);
            data = user;
        } else if (path.equals("v2/rooms")) {
            JsonArray rooms = new JsonArray();
            for (JsonElement e : wawa.getAsJsonArray("rooms")) {
                JsonObject room = e.getAsJsonObject();
                String id = room.get("id").getAsString();
                JsonObject last = last(id);
                rooms.add(AppServer.obj("roomId", id, "idRoom", id, "name", room.get("name"), "price", room.get("price"),
                        "dollPrice", room.get("price"), "imageUrl", c.base + "/img/wawa-" + id + ".png?w=240&h=150",
                        "status", "0", "userName", last == null ? "" : last.get("userName").getAsString(),
                        "userAvatar", last == null ? "" : c.base + "/img/wawa-" + last.get("userId").getAsString() + ".png?w=48&h=48"));
            }
            data = rooms;
        } else if (path.equals("v1/products")) {
            data = wawa.getAsJsonArray("products");
        } else if (path.equals("v1/checkin") && method.equals("GET")) {
            JsonArray days = new JsonArray();
            for (JsonElement e : wawa.getAsJsonArray("checkin")) {
                JsonObject day = e.getAsJsonObject();
                days.add(AppServer.obj("statusText", day.get("text"), "bonusCount", day.get("coins").getAsString(),
                        "successText", day.get("coins").getAsString() + " coins"));
            }
            data = days;
        } else if (path.equals("v1/clawRecords/latest")) {
            JsonObject prize = null;
            for (int i = 0; i < grabs.size(); i++) {
                if (grabs.get(i).get("caughtStatus").getAsString().equals("1")) {
                    prize = AppServer.obj("id", i + 1, "userName", grabs.get(i).get("userName"), "prizeName", grabs.get(i).get("name"));
                }
            }
            return prize == null ? reply(1, "no prize yet", null) : reply(0, "", prize);
        } else {
            JsonObject user = user(token);
            if (user == null) {
                return reply(401, "not signed in", null);
            }
            String userId = user.get("userId").getAsString();
            if (path.equals("v1/users/" + userId) || path.equals("v2/config") || path.equals("v1/checkin/not")) {
                data = user;
            } else if (path.equals("v1/checkin/" + userId + "/user")) {
                int done = checkIns.containsKey(userId) ? checkIns.get(userId) : 0;
                data = AppServer.obj("day", done % wawa.getAsJsonArray("checkin").size(), "locked", today(lastCheckIn.get(userId)));
            } else if (path.equals("v1/checkin")) {
                if (today(lastCheckIn.get(userId))) {
                    return reply(2, "checked in today", null);
                }
                int done = checkIns.containsKey(userId) ? checkIns.get(userId) : 0;
                JsonArray days = wawa.getAsJsonArray("checkin");
                add(user, days.get(done % days.size()).getAsJsonObject().get("coins").getAsInt());
                checkIns.put(userId, done + 1);
                lastCheckIn.put(userId, System.currentTimeMillis());
                data = AppServer.obj("coin", user.get("amount"));
            } else if (path.equals("v1/all/clawRecords") || path.equals("v2/clawRecords") && method.equals("GET")) {
                boolean prizes = path.startsWith("v2");
                List<JsonObject> mine = new ArrayList<JsonObject>();
                for (int i = grabs.size() - 1; i >= 0; i--) {
                    JsonObject g = grabs.get(i);
                    if (g.get("userId").getAsString().equals(userId) && (!prizes || g.get("caughtStatus").getAsString().equals("1"))) {
                        mine.add(g);
                    }
                }
                int size = c.intParam("size", 10);
                int from = (c.intParam("page", 1) - 1) * size;
                JsonArray page = new JsonArray();
                for (int i = Math.max(from, 0); i < Math.min(from + size, mine.size()); i++) {
                    page.add(mine.get(i));
                }
                data = page;
            } else if (path.equals("v1/clawRecords/not/posts")) {
                int waiting = 0;
                for (JsonObject g : grabs) {
                    if (g.get("userId").getAsString().equals(userId) && g.get("caughtStatus").getAsString().equals("1")
                            && g.get("successStatus").getAsString().equals("0")) {
                        waiting++;
                    }
                }
                data = AppServer.obj("notDeliveryCount", String.valueOf(waiting), "costFee", wawa.get("postage"));
            } else if (path.equals("v2/clawRecords/rooms")) {
                JsonArray latest = new JsonArray();
                for (int i = grabs.size() - 1; i >= 0 && latest.size() < 5; i--) {
                    if (grabs.get(i).get("roomId").getAsString().equals(c.query.get("idRoom"))) {
                        latest.add(grabs.get(i));
                    }
                }
                data = latest;
            } else if (path.equals("v2/rooms/startClaw")) {
                JsonObject room = AppServer.find(wawa.getAsJsonArray("rooms"), "id", body.get("idRoom").getAsString());
                if (room == null) {
                    return reply(404, "no such room", null);
                }
                if (user.get("amount").getAsInt() < room.get("price").getAsInt()) {
                    return reply(-2, "not enough coins", null);
                }
                add(user, -room.get("price").getAsInt());
                data = user;
            } else if (path.equals("v2/clawRecords") && method.equals("PUT")) {
                JsonObject room = AppServer.find(wawa.getAsJsonArray("rooms"), "id", body.get("idRoom").getAsString());
                if (room == null) {
                    return reply(404, "no such room", null);
                }
                int played = 1;
                for (JsonObject g : grabs) {
                    played += g.get("roomId").getAsString().equals(room.get("id").getAsString()) ? 1 : 0;
                }
                boolean caught = played % room.get("catchEvery").getAsInt() == 0;
                JsonObject grab = AppServer.obj("userId", userId, "roomId", room.get("id"), "name", room.get("doll"),
                        "imageUrl", c.base + "/img/wawa-" + room.get("id").getAsString() + ".png?w=200&h=160",
                        "time", String.valueOf(System.currentTimeMillis()), "caughtStatus", caught ? "1" : "0",
                        "successStatus", "0", "userName", user.get("userName"),
                        "contentOne", caught ? "Waiting to be sent" : "", "contentTwo", "");
                grabs.add(grab);
                data = grab;
            } else {
                return reply(404, "unknown path", null);
            }
        }
        return reply(0, "", data);
    }

    private JsonObject user(String token) {
        for (JsonObject user : users.values()) {
            if (user.get("token").getAsString().equals(token)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject last(String roomId) {
        for (int i = grabs.size() - 1; i >= 0; i--) {
            if (grabs.get(i).get("roomId").getAsString().equals(roomId)) {
                return grabs.get(i);
            }
        }
        return null;
    }

    private static void add(JsonObject user, int coins) {
        user.addProperty("amount", String.valueOf(user.get("amount").getAsInt() + coins));
    }

    private static boolean today(Long time) {
        return time != null && time / 86400000L == System.currentTimeMillis() / 86400000L;
    }

    private static byte[] reply(int code, String msg, JsonElement data) {
        JsonObject out = AppServer.obj("code", code, "msg", msg);
        out.add("data", data);
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }
}
