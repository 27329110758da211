/*
 * Stands in for the video-on-demand search server beside AppServer (the catalogue's programmes
 * that match a typed keyword, in the format the search page's parser reads) and for the ad
 * servers (the catalogue's ads: the ad screen's ad and the player's pause and corner ads).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

final class VodPlayApi {
    private VodPlayApi() {
    }

    /** The answer for a /api/vodplay/ path, or null when the path is unknown. */
    static JsonElement answer(AppServer server, AppServer.Call c) {
        switch (c.path) {
            case "/api/vodplay/search": {
                // {"count":n,"items":[{_id,title,category_id,poster}],"actors":{"count":0,"items":[]}}:
                // one page (page_no from 1) of the programmes whose word initials or title begin
                // with the letters typed (pinyin), within category_id when one is given
                String keyword = String.valueOf(c.query.get("pinyin") == null ? "" : c.query.get("pinyin"));
                String category = c.query.get("category_id");
                int size = Math.max(1, c.intParam("page_size", 20));
                int from = (Math.max(1, c.intParam("page_no", 1)) - 1) * size;
                JsonArray items = new JsonArray();
                int count = 0;
                for (JsonElement e : server.programmes()) {
                    JsonObject p = e.getAsJsonObject();
                    if ((category == null || category.equals(p.get("category").getAsString()))
                            && matches(p.get("title").getAsString(), keyword)) {
                        if (count >= from && count < from + size) {
                            items.add(AppServer.video(c, p));
                        }
                        count++;
                    }
                }
                return AppServer.obj("count", count, "items", items,
                        "actors", AppServer.obj("count", 0, "items", new JsonArray()));
            }
            case "/api/vodplay/ads": {
                // {"code":200,"data":[{type,ad_id,start_time,show_time,position,content:{category,url}}]}
                // for a programme the server knows; another code (no ads) for any other
                if (AppServer.find(server.programmes(), "id", String.valueOf(c.query.get("program_id"))) == null) {
                    return AppServer.obj("code", 404, "data", new JsonArray());
                }
                JsonArray ads = new JsonArray();
                for (JsonElement e : server.catalogue().getAsJsonObject("ads").getAsJsonArray("player")) {
                    JsonObject ad = e.getAsJsonObject();
                    JsonObject out = AppServer.obj("type", ad.get("type"), "ad_id", ad.get("id"), "content",
                            AppServer.obj("category", "image", "url", c.base + "/img/" + ad.get("image").getAsString() + ".png?w=320&h=180"));
                    if (ad.has("start")) {
                        out.addProperty("start_time", ad.get("start").getAsString());
                        out.addProperty("show_time", ad.get("show").getAsString());
                        out.add("position", ad.get("position"));
                    }
                    ads.add(out);
                }
                return AppServer.obj("code", 200, "data", ads);
            }
            case "/api/vodplay/complete_recommend":
            case "/api/vodplay/back_recommend": {
                // [{action:"program",items:[{_id,title,category_id,poster,vertical_poster,type}]}]:
                // the rest of the programme's row; 404 for a programme the server does not know
                JsonObject p = AppServer.find(server.programmes(), "id", String.valueOf(c.query.get("program_id")));
                if (p == null) {
                    return null;
                }
                JsonArray items = new JsonArray();
                for (JsonElement e : server.programmes()) {
                    JsonObject other = e.getAsJsonObject();
                    if (other.get("row").equals(p.get("row")) && !other.get("id").equals(p.get("id"))) {
                        JsonObject item = AppServer.video(c, other);
                        item.add("vertical_poster", item.get("poster"));
                        item.addProperty("type", "program");
                        items.add(item);
                    }
                }
                JsonArray rows = new JsonArray();
                rows.add(AppServer.obj("action", "program", "items", items));
                return rows;
            }
            case "/api/vodplay/ad_config": {
                // the ad screen's ad: {imageUrl,title,message}
                JsonObject ad = server.catalogue().getAsJsonObject("ads").getAsJsonObject("screen");
                return AppServer.obj("imageUrl", c.base + "/img/" + ad.get("image").getAsString() + ".png?w=1280&h=720",
                        "title", ad.get("title"), "message", ad.get("message"));
            }
            default:
                return null;
        }
    }

    /** "PM" and "pap" both find "Paper Moon"; an empty keyword finds everything. */
    static boolean matches(String title, String keyword) {
        String key = keyword.toLowerCase(Locale.ROOT);
        StringBuilder initials = new StringBuilder();
        for (String word : title.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty()) {
                initials.append(word.charAt(0));
            }
        }
        return initials.toString().startsWith(key) || title.toLowerCase(Locale.ROOT).startsWith(key);
    }
}
