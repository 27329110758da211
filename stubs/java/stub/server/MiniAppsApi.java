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
            case "zones": {
                // [{title,icon,poster,background,category_id}]: the zones under one label of the collection
                JsonObject label = indexed(mini.getAsJsonObject("zones").getAsJsonArray("labels"), query.get("label"));
                if (label == null) {
                    return null;
                }
                JsonArray zones = new JsonArray();
                for (JsonElement id : label.getAsJsonArray("zones")) {
                    zones.add(zoneInfo(zone(id.getAsString()), base));
                }
                return zones;
            }
            case "sub_zones": {
                // the zones the app checks, by category id: every zone of the catalogue
                JsonArray zones = new JsonArray();
                for (JsonElement e : mini.getAsJsonObject("zones").getAsJsonArray("list")) {
                    zones.add(zoneInfo(e.getAsJsonObject(), base));
                }
                return zones;
            }
            case "zone_programme": {
                // one programme of a zone with its episodes, each played from /vod/<id>.m3u8
                JsonObject programme = zoneProgramme(query.get("id"));
                if (programme == null) {
                    return null;
                }
                String id = programme.get("id").getAsString();
                JsonArray episodes = new JsonArray();
                for (int i = 1; i <= programme.get("episodes").getAsInt(); i++) {
                    JsonObject source = obj("site", "harbour", "definitions", array(2), "url",
                            base + "/vod/" + id + ".m3u8?episode=" + i);
                    episodes.add(obj("title", programme.get("title").getAsString() + " " + i, "episode", i,
                            "intro", programme.get("title").getAsString() + ", episode " + i,
                            "poster", base + "/img/" + id + "-" + i + ".png?w=320&h=180",
                            "infotext", "Episode " + i, "sources", array(source)));
                }
                return obj("_id", id, "cid", id, "title", programme.get("title"), "poster",
                        base + "/img/" + id + ".png?w=240&h=360", "sources_length", programme.get("episodes"),
                        "episodes", episodes);
            }
            case "world_cup": {
                // {tabs,update_duration,items:[{id,type,home_team,guest_team,time,status,video_status,channels:[{_id,title}]}]}
                JsonObject cup = mini.getAsJsonObject("worldCup");
                if (!cup.get("project").getAsString().equals(query.get("project_id"))) {
                    return null;
                }
                JsonArray items = new JsonArray();
                for (JsonElement e : cup.getAsJsonArray("games")) {
                    JsonObject game = e.getAsJsonObject();
                    JsonArray channels = new JsonArray();
                    if (game.has("channel")) {
                        channels.add(obj("_id", game.get("channel"), "title", game.get("channel")));
                    }
                    items.add(obj("id", game.get("id"), "type", game.get("type"), "home_team", game.get("home"),
                            "guest_team", game.get("guest"), "time", game.get("time"), "status", game.get("status"),
                            "video_status", game.has("videos") ? 0 : 1, "channels", channels));
                }
                return obj("tabs", cup.get("tabs"), "update_duration", 0, "items", items);
            }
            case "world_cup_videos": {
                // {groups:[{title,videos:[{_id,title,poster,intro,durations,category_id}]}]}: a match's video groups
                JsonObject game = null;
                for (JsonElement e : mini.getAsJsonObject("worldCup").getAsJsonArray("games")) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(query.get("id")) && e.getAsJsonObject().has("videos")) {
                        game = e.getAsJsonObject();
                    }
                }
                if (game == null) {
                    return null;
                }
                JsonArray groups = new JsonArray();
                for (JsonElement g : game.getAsJsonArray("videos")) {
                    JsonArray videos = new JsonArray();
                    for (JsonElement v : g.getAsJsonObject().getAsJsonArray("videos")) {
                        JsonObject video = v.getAsJsonObject();
                        String id = video.get("programme").getAsString();
                        videos.add(obj("_id", id, "title", video.get("intro"), "intro", video.get("intro"),
                                "durations", video.get("duration"), "category_id", video.get("category"),
                                "poster", base + "/img/" + id + ".png?w=320&h=180"));
                    }
                    groups.add(obj("title", g.getAsJsonObject().get("title"), "videos", videos));
                }
                return obj("groups", groups);
            }
            case "weishi_tabs": {
                // {tabs:[{tag,name}]}
                JsonArray tabs = new JsonArray();
                for (JsonElement e : mini.getAsJsonObject("weishi").getAsJsonArray("tabs")) {
                    tabs.add(obj("tag", e.getAsJsonObject().get("tag"), "name", e.getAsJsonObject().get("name")));
                }
                return obj("tabs", tabs);
            }
            case "weishi_items": {
                // {items:[{id,title,pic,big_pic,provider,provider_head,upload_time,likes}],has_more}: one page of a tab's videos
                JsonObject tab = null;
                for (JsonElement e : mini.getAsJsonObject("weishi").getAsJsonArray("tabs")) {
                    if (e.getAsJsonObject().get("tag").getAsString().equals(query.get("tag"))) {
                        tab = e.getAsJsonObject();
                    }
                }
                if (tab == null) {
                    return null;
                }
                JsonArray videos = tab.getAsJsonArray("videos");
                int size = mini.getAsJsonObject("weishi").get("pageSize").getAsInt();
                int from = (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * size;
                JsonArray items = new JsonArray();
                for (int i = Math.max(0, from); i < Math.min(videos.size(), from + size); i++) {
                    JsonObject v = videos.get(i).getAsJsonObject();
                    String id = v.get("id").getAsString();
                    items.add(obj("id", id, "title", v.get("title"), "pic", base + "/img/" + id + ".png?w=240&h=280",
                            "big_pic", base + "/img/" + id + "-big.png?w=640&h=360", "provider", v.get("provider"),
                            "provider_head", base + "/img/" + id + "-head.png?w=48&h=48", "upload_time", v.get("uploaded"),
                            "likes", v.get("likes")));
                }
                return obj("items", items, "has_more", from + size < videos.size());
            }
            case "weishi_play": {
                // {urls:[...]}: where a video plays from, the programme playlist it stands on
                for (JsonElement t : mini.getAsJsonObject("weishi").getAsJsonArray("tabs")) {
                    for (JsonElement e : t.getAsJsonObject().getAsJsonArray("videos")) {
                        if (e.getAsJsonObject().get("id").getAsString().equals(query.get("id"))) {
                            return obj("urls", array(base + "/vod/" + e.getAsJsonObject().get("programme").getAsString() + ".m3u8?episode=1"));
                        }
                    }
                }
                return null;
            }
            case "news": {
                // {items:[{vid,title,image,url,duration}]}: the news clips, each played from its programme's playlist
                JsonArray items = new JsonArray();
                for (JsonElement e : mini.getAsJsonArray("news")) {
                    JsonObject clip = e.getAsJsonObject();
                    items.add(obj("vid", clip.get("vid"), "title", clip.get("title"), "duration", clip.get("duration"),
                            "image", base + "/img/news-" + clip.get("vid").getAsString() + ".png?w=760&h=428",
                            "url", base + "/vod/" + clip.get("programme").getAsString() + ".m3u8?episode=1"));
                }
                return obj("items", items);
            }
            default:
                return null;
        }
    }

    /**
     * The labels of a zone category ({"items":[{title,url,action,focus,program_id}]}): the collection's
     * labels, or a zone's programmes; null for a category that is no zone.
     */
    JsonElement zoneLabels(String category, String base) {
        JsonObject zones = mini.getAsJsonObject("zones");
        JsonArray items = new JsonArray();
        if (zones.get("collection").getAsString().equals(category)) {
            for (JsonElement e : zones.getAsJsonArray("labels")) {
                items.add(obj("title", e.getAsJsonObject().get("title"), "url", base + "/api/mini/zones?label=" + items.size(),
                        "action", "zones", "focus", items.size() == 0 ? 1 : 0));
            }
            return obj("items", items);
        }
        JsonObject zone = zone(category);
        if (zone == null) {
            return null;
        }
        for (JsonElement e : zone.getAsJsonArray("programmes")) {
            String id = e.getAsJsonObject().get("id").getAsString();
            items.add(obj("title", e.getAsJsonObject().get("title"), "url", base + "/api/mini/zone_programme?id=" + id,
                    "action", "programme", "program_id", id, "focus", items.size() == 0 ? 1 : 0));
        }
        return obj("items", items);
    }

    private JsonObject zone(String id) {
        for (JsonElement e : mini.getAsJsonObject("zones").getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A zone programme by id ({id,title,episodes,minutes}), or null. */
    JsonObject zoneProgramme(String id) {
        for (JsonElement z : mini.getAsJsonObject("zones").getAsJsonArray("list")) {
            for (JsonElement e : z.getAsJsonObject().getAsJsonArray("programmes")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject zoneInfo(JsonObject zone, String base) {
        String id = zone.get("id").getAsString();
        return obj("title", zone.get("title"), "category_id", id, "icon", base + "/img/zone-icon-" + id + ".png?w=96&h=96",
                "poster", base + "/img/zone-" + id + ".png?w=320&h=180", "background", base + "/img/zone-bg-" + id + ".png?w=1280&h=720");
    }

    /** The element of a list at an index given as text, or null. */
    private static JsonObject indexed(JsonArray list, String index) {
        try {
            return list.get(Integer.parseInt(index)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonArray array(Object value) {
        JsonArray a = new JsonArray();
        a.add(value instanceof JsonElement ? (JsonElement) value : obj("v", value).get("v"));
        return a;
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
