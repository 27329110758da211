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
            case "/api/vod/recommend_subject":
                // {title,background,items:[{id,title,category_id,poster}]}: the same subject as a
                // recommend list (a programme page's or a list's subject item), falls through
            case "/api/vod/subject": {
                // {_id,title,subject_background,subject_foreground,programs:[programme]}: a subject of
                // "subjects" (a Top picks tile's id), titled as its tile
                JsonObject subject = subject(c.query.get("id"));
                if (subject == null) {
                    return null;
                }
                boolean recommend = c.path.endsWith("recommend_subject");
                JsonArray programs = new JsonArray();
                for (JsonElement id : catalogue.getAsJsonObject("subjects").getAsJsonArray(c.query.get("id"))) {
                    JsonObject video = AppServer.video(c, AppServer.find(server.programmes(), "id", id.getAsString()));
                    if (recommend) {
                        video.add("id", video.remove("_id"));
                    }
                    programs.add(video);
                }
                String image = c.base + "/img/" + c.query.get("id");
                if (recommend) {
                    return AppServer.obj("title", subject.get("title"), "background", image + "-bg.png?w=1280&h=720", "items", programs);
                }
                return AppServer.obj("_id", c.query.get("id"), "title", subject.get("title"),
                        "subject_background", image + "-bg.png?w=1280&h=720", "subject_foreground", image + "-fg.png?w=1280&h=200",
                        "programs", programs);
            }
            case "/api/vod/section": {
                // {background,tab_height,status_height,pages:[{label,cell_width,cell_height,items:[{label,
                // background,link,show_label,width,height}]}]}: a home tab as a section, a page a row
                JsonObject tab = AppServer.find(catalogue.getAsJsonObject("layout").getAsJsonArray("tabs"), "id", c.query.get("id"));
                if (tab == null) {
                    return null;
                }
                JsonArray pages = new JsonArray();
                for (JsonElement r : tab.getAsJsonArray("rows")) {
                    JsonArray items = new JsonArray();
                    for (JsonElement title : r.getAsJsonObject().getAsJsonArray("items")) {
                        String id = r.getAsJsonObject().get("id").getAsString() + "-" + (items.size() + 1);
                        items.add(AppServer.obj("label", title.isJsonObject() ? title.getAsJsonObject().get("title") : title,
                                "background", c.base + "/img/" + id + ".png?w=120&h=160", "link", r.getAsJsonObject().get("action"),
                                "show_label", "1", "width", 120, "height", 160));
                    }
                    pages.add(AppServer.obj("label", r.getAsJsonObject().get("title"), "cell_width", 120, "cell_height", 160, "items", items));
                }
                return AppServer.obj("background", c.base + "/img/" + tab.get("id").getAsString() + "-bg.png?w=1280&h=720",
                        "tab_height", 45, "status_height", 34, "pages", pages);
            }
            case "/api/vod/subjects": {
                // {count, sort:[{orderBy,title}], items:[{_id,title,subject_poster,...}]}: one page
                // (page_no from 1) of "subjects", in the catalogue's order ("new") or by title
                java.util.List<JsonObject> all = new java.util.ArrayList<JsonObject>();
                for (String id : catalogue.getAsJsonObject("subjects").keySet()) {
                    all.add(subject(id));
                }
                if ("title".equals(c.query.get("order_by"))) {
                    all.sort((x, y) -> x.get("title").getAsString().compareTo(y.get("title").getAsString()));
                }
                int size = Math.max(1, c.intParam("page_size", 100));
                int from = (Math.max(1, c.intParam("page_no", 1)) - 1) * size;
                JsonArray items = new JsonArray();
                for (JsonObject subject : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
                    String image = c.base + "/img/" + subject.get("id").getAsString();
                    items.add(AppServer.obj("_id", subject.get("id"), "title", subject.get("title"),
                            "subject_poster", image + ".png?w=360&h=200", "subject_background", image + "-bg.png?w=1280&h=720",
                            "subject_foreground", image + "-fg.png?w=1280&h=200"));
                }
                JsonArray sorts = new JsonArray();
                sorts.add(AppServer.obj("orderBy", "new", "title", "Newest"));
                sorts.add(AppServer.obj("orderBy", "title", "title", "A to Z"));
                return AppServer.obj("count", all.size(), "sort", sorts, "items", items);
            }
            case "/api/vod/actors": {
                // {count, items:[{id,name,icon,hot}]}: one page (page_no from 1) of "actors"
                JsonArray actors = catalogue.getAsJsonArray("actors");
                int size = Math.max(1, c.intParam("page_size", 20));
                int from = (Math.max(1, c.intParam("page_no", 1)) - 1) * size;
                JsonArray items = new JsonArray();
                for (int i = from; i < Math.min(from + size, actors.size()); i++) {
                    JsonObject actor = actors.get(i).getAsJsonObject();
                    items.add(AppServer.obj("id", actor.get("id"), "name", actor.get("name"),
                            "icon", c.base + "/img/" + actor.get("id").getAsString() + ".png?w=200&h=200", "hot", actor.get("hot")));
                }
                return AppServer.obj("count", actors.size(), "items", items);
            }
            case "/api/vod/small_subjects":
            case "/api/vod/small_subject": {
                // the small subjects: {items:[{_id,title,intro,created_at,items_count}]} of "subjects"
                // (one a day back from today), or one subject (id) with its programmes in "items"
                boolean one = c.path.endsWith("small_subject");
                JsonArray items = new JsonArray();
                long day = System.currentTimeMillis() / 1000 / 86400 * 86400;
                for (String id : catalogue.getAsJsonObject("subjects").keySet()) {
                    JsonArray ids = catalogue.getAsJsonObject("subjects").getAsJsonArray(id);
                    JsonArray programs = new JsonArray();
                    for (JsonElement e : ids) {
                        programs.add(AppServer.video(c, AppServer.find(server.programmes(), "id", e.getAsString())));
                    }
                    JsonObject item = AppServer.obj("_id", id, "title", subject(id).get("title"),
                            "intro", "With " + programs.get(0).getAsJsonObject().get("title").getAsString(),
                            "created_at", day - items.size() * 86400L, "items_count", ids.size());
                    if (one && id.equals(c.query.get("id"))) {
                        item.add("items", programs);
                        return item;
                    }
                    items.add(item);
                }
                return one ? null : AppServer.obj("items", items);
            }
            case "/api/vod/premium": {
                // {title,subtitle,price_info,labels:[{name,url,method}]}: the section of "premium" by
                // type, a label per row of its category, listing that row through /api/vod/programs
                String type = c.query.get("type");
                JsonObject section = type == null ? null : (JsonObject) catalogue.getAsJsonObject("premium").get(type);
                if (section == null) {
                    return null;
                }
                String category = section.get("category").getAsString();
                JsonArray labels = new JsonArray();
                for (JsonElement e : server.programmes()) {
                    JsonObject p = e.getAsJsonObject();
                    String url = c.base + "/api/vod/programs?category_id=" + category + "&row=" + p.get("row").getAsString();
                    if (p.get("category").getAsString().equals(category) && AppServer.find(labels, "url", url) == null) {
                        labels.add(AppServer.obj("name", p.get("rowTitle"), "url", url, "method", "get"));
                    }
                }
                return AppServer.obj("title", section.get("title"), "subtitle", section.get("subtitle"),
                        "price_info", section.get("priceInfo"), "labels", labels);
            }
            case "/api/vod/hot": {
                // {items:[{title,items:[programme]}]}: the top lists, one a row of programmes (or,
                // with by=tab, one a category tab)
                boolean byTab = "tab".equals(c.query.get("by"));
                JsonArray lists = new JsonArray();
                for (JsonElement e : server.programmes()) {
                    JsonObject p = e.getAsJsonObject();
                    String title = byTab ? tabName(p.get("category").getAsString()) : p.get("rowTitle").getAsString();
                    JsonObject list = AppServer.find(lists, "title", title);
                    if (list == null) {
                        list = AppServer.obj("title", title, "items", new JsonArray());
                        lists.add(list);
                    }
                    list.getAsJsonArray("items").add(AppServer.video(c, p));
                }
                return AppServer.obj("items", lists);
            }
            default:
                return null;
        }
    }

    private String tabName(String category) {
        for (JsonElement tab : catalogue.getAsJsonObject("layout").getAsJsonArray("tabs")) {
            JsonObject t = tab.getAsJsonObject();
            if (t.has("category") && t.get("category").getAsString().equals(category)) {
                return t.get("name").getAsString();
            }
        }
        return category;
    }

    /** Whether the programme plays the actor a query names ("actor"); true when it names none. */
    boolean plays(JsonObject programme, AppServer.Call c) {
        String name = c.query.get("actor");
        JsonObject actor = actor(name);
        return name == null || actor != null && actor.getAsJsonArray("programmes").contains(programme.get("id"));
    }

    /** Adds the programme's actors to its details: "actors", and "subtitle" rows to open them. */
    void addActors(JsonObject video, JsonObject programme) {
        JsonArray names = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("actors")) {
            if (e.getAsJsonObject().getAsJsonArray("programmes").contains(programme.get("id"))) {
                names.add(e.getAsJsonObject().get("name"));
            }
        }
        video.add("actors", names);
        if (names.size() > 0) {
            // the page shows two rows: the actors (each opens their page) and the programme's row
            JsonArray rows = AppServer.array(AppServer.obj("title", "Starring", "action", "actor", "value", names));
            rows.add(AppServer.obj("title", "In", "action", "", "value", AppServer.array(programme.get("rowTitle"))));
            video.add("subtitle", rows);
        }
    }

    /** A programme page's related row of the subjects of "subjects" that hold the programme. */
    JsonObject subjectsRow(AppServer.Call c, JsonObject programme) {
        JsonArray items = new JsonArray();
        for (String id : catalogue.getAsJsonObject("subjects").keySet()) {
            if (catalogue.getAsJsonObject("subjects").getAsJsonArray(id).contains(programme.get("id"))) {
                items.add(AppServer.obj("_id", id, "title", subject(id).get("title"),
                        "poster", c.base + "/img/" + id + ".png?w=360&h=200"));
            }
        }
        return AppServer.obj("title", "Subjects", "style", "subject", "action", "subject", "items", items);
    }

    /** A subject: the tile (of a row whose action opens subjects) whose id "subjects" lists, or null. */
    private JsonObject subject(String id) {
        if (id == null || !catalogue.getAsJsonObject("subjects").has(id)) {
            return null;
        }
        int dash = id.lastIndexOf('-');
        for (JsonElement tab : catalogue.getAsJsonObject("layout").getAsJsonArray("tabs")) {
            JsonObject row = AppServer.find(tab.getAsJsonObject().getAsJsonArray("rows"), "id", id.substring(0, dash));
            if (row != null) {
                return AppServer.obj("id", id, "title", row.getAsJsonArray("items").get(Integer.parseInt(id.substring(dash + 1)) - 1));
            }
        }
        return null;
    }

    private JsonObject actor(String name) {
        return name == null ? null : AppServer.find(catalogue.getAsJsonArray("actors"), "name", name);
    }
}
