/*
 * Stands in for the VOD screens' answers of the app's servers (actors and their programmes),
 * computed from catalogue.json: each actor of "actors" names the programmes (ids as the home
 * screen gives them) they play in. Called from AppServer's switch.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class VodScreensApi {
    private final JsonObject catalogue;
    private final AppServer server;

    VodScreensApi(JsonObject catalogue, AppServer server) {
        this.catalogue = catalogue;
        this.server = server;
    }

    /** The answer for one of these paths, or null for an unknown path or item. */
    JsonElement answer(AppServer.Call c) {
        switch (c.path) {
            case "/api/vod/actor": {
                // {count, actor_info:{chinese_name,english_name,icon,intro,born_day,occupation,hot},
                // items:[programme]} for the actor named by "actors" (or the id in "name_id")
                JsonObject actor = actor(c.query.get("actors"));
                if (actor == null && c.query.get("name_id") != null) {
                    actor = AppServer.find(catalogue.getAsJsonArray("actors"), "id", c.query.get("name_id"));
                }
                if (actor == null) {
                    return null;
                }
                JsonArray items = new JsonArray();
                for (JsonElement e : server.programmes()) {
                    if (actor.getAsJsonArray("programmes").contains(e.getAsJsonObject().get("id"))) {
                        items.add(AppServer.video(c, e.getAsJsonObject()));
                    }
                }
                JsonObject info = AppServer.obj("chinese_name", actor.get("name"), "english_name", actor.get("english"),
                        "icon", c.base + "/img/" + actor.get("id").getAsString() + ".png?w=200&h=200",
                        "intro", actor.get("intro"), "born_day", actor.get("born"),
                        "occupation", AppServer.array(actor.get("occupation")), "hot", actor.get("hot"));
                return AppServer.obj("count", items.size(), "actor_info", info, "items", items);
            }
            default:
                return null;
        }
    }

    /** Whether the programme plays the actor a query names ("actor"); true when it names none. */
    boolean plays(JsonObject programme, AppServer.Call c) {
        String name = c.query.get("actor");
        JsonObject actor = actor(name);
        return name == null || actor != null && actor.getAsJsonArray("programmes").contains(programme.get("id"));
    }

    /** Adds the programme's actors to its details: "actors", and a "subtitle" row to open them. */
    void addActors(JsonObject video, JsonObject programme) {
        JsonArray names = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("actors")) {
            if (e.getAsJsonObject().getAsJsonArray("programmes").contains(programme.get("id"))) {
                names.add(e.getAsJsonObject().get("name"));
            }
        }
        video.add("actors", names);
        if (names.size() > 0) {
            video.add("subtitle", AppServer.array(AppServer.obj("title", "Starring", "action", "actor", "value", names)));
        }
    }

    private JsonObject actor(String name) {
        return name == null ? null : AppServer.find(catalogue.getAsJsonArray("actors"), "name", name);
    }
}
