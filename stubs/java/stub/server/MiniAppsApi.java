/*
 * Stands in for the servers of the mini-apps (app recommend, shopping and duobao pages, the points
 * page, zones, world cup, weishi, news, wawa): AppServer hands it the paths under /api/mini/ and
 * /page/, and it computes each answer from the catalogue's "miniApps" entry, in the formats the
 * app's parsers read.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class MiniAppsApi {
    private final JsonObject mini;

    MiniAppsApi(JsonObject catalogue) {
        mini = catalogue.getAsJsonObject("miniApps");
    }

    /** A page of the web mini-apps: its title and text, or null for an unknown page. */
    byte[] page(String name) {
        JsonObject page = mini.getAsJsonObject("pages").getAsJsonObject(name);
        if (page == null) {
            return null;
        }
        String html = "<html><head><title>" + page.get("title").getAsString() + "</title></head><body><h1>"
                + page.get("title").getAsString() + "</h1><p>" + page.get("text").getAsString() + "</p></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    /** The JSON answer for a path under /api/mini/, or null when the path or the item asked for is unknown. */
    JsonElement answer(String path, Map<String, String> query, String base) {
        switch (path) {
            case "apps": {
                // [{_id,title,icon,package_name,primary_content,secondary_content}]: the apps recommended for a type
                JsonArray apps = new JsonArray();
                for (JsonElement e : mini.getAsJsonArray("apps")) {
                    JsonObject app = e.getAsJsonObject();
                    if (app.get("type").getAsString().equals(query.get("type"))) {
                        String id = app.get("id").getAsString();
                        apps.add(obj("_id", id, "title", app.get("title"), "icon", base + "/img/app-" + id + ".png?w=96&h=96",
                                "package_name", app.get("package"), "primary_content", app.get("primary"),
                                "secondary_content", app.get("secondary")));
                    }
                }
                return apps;
            }
            default:
                return null;
        }
    }

    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) pairs[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) pairs[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) pairs[i], (Boolean) v);
            } else {
                o.addProperty((String) pairs[i], v == null ? null : v.toString());
            }
        }
        return o;
    }
}
