/*
 * Stands in for the app's API servers (online and URL parameters, server time, upgrade check,
 * device id, region, splash, common parameters, home-screen layout, live channels, programme lists and
 * pages, reports, plug-in configs and files, and the image CDN) on this machine. A JDK HttpServer bound to 127.0.0.1 computes every answer from
 * catalogue.json, loaded from the class path beside this class, and from the request, in the
 * formats the app's parsers read. URLs in the answers point back at this server.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class AppServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final long DAY = 86400000L;
    private static final Gson GSON = new Gson();

    private final JsonObject catalogue;
    private final VodScreensApi vodScreens;
    private final MiniAppsApi miniApps;
    private final WawaApi wawa;
    private final SignInApi signIn;
    private final TvChannelApi tvChannels;
    private final PushApi push = new PushApi();
    /** Last-Modified of the catalogue answers; an equal If-Modified-Since gets 304. */
    private final String stamp = httpDate(System.currentTimeMillis());
    private final AtomicLong issued = new AtomicLong();
    private final Set<String> deviceIds = ConcurrentHashMap.newKeySet();
    private HttpServer server;
    private ExecutorService executor;

    public AppServer() {
        InputStream in = AppServer.class.getResourceAsStream("catalogue.json");
        if (in == null) {
            throw new IllegalStateException("stub/server/catalogue.json is not on the class path");
        }
        catalogue = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        vodScreens = new VodScreensApi(catalogue, this);
        miniApps = new MiniAppsApi(catalogue);
        wawa = new WawaApi(catalogue);
        signIn = new SignInApi(catalogue);
        tvChannels = new TvChannelApi(catalogue);
    }

    /** Binds 127.0.0.1 on the given port (0 = any free port) and starts serving. */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The catalogue the answers are computed from; a test may change it (e.g. a newer release). */
    public JsonObject catalogue() {
        return catalogue;
    }

    /** The sign-in and account servers' stand-in. */
    public SignInApi signIn() {
        return signIn;
    }

    /** The push servers' stand-in. */
    public PushApi push() {
        return push;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** A parsed request: path, query, and the base URL the client reached this server under. */
    static final class Call {
        final String path;
        final Map<String, String> query = new HashMap<String, String>();
        final String base;
        final String since;
        /** The request body (uploads, posted forms). */
        final byte[] body;

        Call(HttpExchange ex, String fallbackBase) throws IOException {
            path = ex.getRequestURI().getPath();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            base = host == null ? fallbackBase : "http://" + host;
            since = ex.getRequestHeaders().getFirst("If-Modified-Since");
            body = read(ex.getRequestBody());
        }

        int intParam(String key, int def) {
            try {
                return Integer.parseInt(query.get(key));
            } catch (RuntimeException e) {
                return def;
            }
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            Call c = new Call(ex, getBaseUrl());
            String p = c.path;
            if (p.startsWith("/api/report/")) {
                reply(ex, 204, null, null);
            } else if (p.equals("/api/collect")) {
                reply(ex, StatsApi.record(c.body) ? 200 : 400, null, null);
            } else if (p.startsWith("/plugins/")) {
                byte[] file = pluginFile(p.substring(9));
                reply(ex, file == null ? 404 : 200, "application/octet-stream", file);
            } else if (p.endsWith("/mkvcollect")) {
                reply(ex, 200, JSON, StatsApi.collect(c.body));
            } else if (p.startsWith("/img/") && p.endsWith(".png")) {
                String name = p.substring(5, p.length() - 4);
                reply(ex, 200, "image/png", png(clamp(c.intParam("w", 160), 1920), clamp(c.intParam("h", 90), 1080),
                        name.hashCode()));
            } else if (p.startsWith("/apk/") && p.endsWith(".apk")) {
                int version = Integer.parseInt(p.substring(5, p.length() - 4));
                boolean known = version > 0 && version <= release().get("versionCode").getAsInt();
                reply(ex, known ? 200 : 404, "application/vnd.android.package-archive", known ? apk(version) : null);
            } else if (p.startsWith("/app/") && p.endsWith(".apk")) {
                // the package of an app the box can bind: a placeholder whose bytes follow the app
                JsonObject app = find(catalogue.getAsJsonArray("apps"), "id", p.substring(5, p.length() - 4));
                // a package download ends its connection, so no client keeps one to this server
                ex.getResponseHeaders().add("Connection", "close");
                reply(ex, app == null ? 404 : 200, "application/vnd.android.package-archive",
                        app == null ? null : ("placeholder app " + app).getBytes(StandardCharsets.UTF_8));
            } else if (p.startsWith("/web/") && p.endsWith(".html")) {
                byte[] page = SettingsApi.page(catalogue, p.substring(5, p.length() - 5));
                reply(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page);
            } else if (p.startsWith("/api/tv/program/")) {
                byte[] guide = TvChannelApi.guide(catalogue, p.substring(16));
                reply(ex, guide == null ? 404 : 200, "text/plain; charset=utf-8", guide);
            } else if (p.equals("/api/settings/bind/pincode")) {
                reply(ex, 200, "text/plain; charset=utf-8", SettingsApi.pinCode(c.query));
            } else if (p.startsWith("/live/") && p.endsWith(".m3u8")) {
                boolean known = find(catalogue.getAsJsonArray("channels"), "id", p.substring(6, p.length() - 5)) != null;
                // a play bill programme's playlist has its length, the live one none
                int length = c.intParam("length", 0);
                reply(ex, known ? 200 : 404, "application/vnd.apple.mpegurl", !known ? null : length > 0
                        ? LiveTvApi.programmePlaylist(p.substring(6, p.length() - 5), length)
                        : LiveTvApi.livePlaylist(p.substring(6, p.length() - 5)));
            } else if (p.equals("/api/live/stream")) {
                byte[] stream = LiveTvApi.liveProgramStream(catalogue, c.query, c.base);
                reply(ex, stream == null ? 404 : 200, "application/vnd.apple.mpegurl", stream);
            } else if (p.startsWith("/prevue/")) {
                byte[] prevue = LiveTvApi.prevue(catalogue, p, c.base);
                reply(ex, prevue == null ? 404 : 200, p.endsWith(".html") ? "text/html; charset=utf-8" : "application/vnd.apple.mpegurl", prevue);
            } else if (p.startsWith("/vod/") && p.endsWith(".m3u8")) {
                // one playlist per programme episode: /vod/<programme id>.m3u8?episode=N
                JsonObject programme = find(programmes(), "id", p.substring(5, p.length() - 5));
                int episode = c.intParam("episode", 0);
                if (programme == null) {
                    programme = miniApps.zoneProgramme(p.substring(5, p.length() - 5));
                }
                boolean known = programme != null && episode >= 1 && episode <= programme.get("episodes").getAsInt();
                reply(ex, known ? 200 : 404, "application/vnd.apple.mpegurl", known ? vodPlaylist(programme, episode) : null);
            } else if (p.startsWith("/socket.io/")) {
                byte[] packets = signIn.socket(ex.getRequestMethod(), c.query, c.body, c.base);
                reply(ex, packets == null ? 400 : 200, "text/plain; charset=utf-8", packets);
            } else if (p.equals("/signin/scan") || p.equals("/signin/exchange")) {
                byte[] page = p.equals("/signin/scan") ? signIn.scan(c.query, c.base) : SignInApi.exchange(c.query);
                reply(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page);
            } else if (p.startsWith("/wawa/")) {
                reply(ex, 200, JSON, wawa.answer(ex.getRequestMethod(), p.substring(6), c, ex.getRequestHeaders().getFirst("token")));
            } else if (p.startsWith("/push/") || p.startsWith("/wxpush/")) {
                byte[] answer = push.answer(p, c.query, c.body);
                reply(ex, answer == null ? 404 : 200, JSON, answer);
            } else if (p.startsWith("/page/")) {
                byte[] page = miniApps.page(p.substring(6));
                reply(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page);
            } else {
                JsonElement answer = p.startsWith("/api/mini/") ? miniApps.answer(p.substring(10), c.query, c.base) : answer(c);
                boolean conditional = p.equals("/api/online_parameters") || p.equals("/api/url_params")
                        || p.equals("/api/splash") || p.equals("/api/common_parameters") || p.equals("/api/channels")
                        || p.equals("/api/tv/channels");
                if (answer == null) {
                    reply(ex, 404, null, null);
                } else if (conditional && stamp.equals(c.since)) {
                    reply(ex, 304, null, null);
                } else {
                    if (conditional) {
                        ex.getResponseHeaders().add("Last-Modified", stamp);
                    }
                    reply(ex, 200, JSON, answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException | InterruptedException e) {
            reply(ex, 400, null, null);
        } finally {
            ex.close();
        }
    }

    /** The JSON answer for an API path, or null when the path or the item asked for is unknown. */
    private JsonElement answer(Call c) {
        JsonObject layout = catalogue.getAsJsonObject("layout");
        switch (c.path) {
            case "/api/online_parameters": {
                // [{"name":..,"value":..}], values as text; objects become their JSON text
                JsonArray params = new JsonArray();
                for (Map.Entry<String, JsonElement> e : catalogue.getAsJsonObject("onlineParams").entrySet()) {
                    String value = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString();
                    params.add(obj("name", e.getKey(), "value", value.replace("{base}", c.base)));
                }
                return params;
            }
            case "/api/url_params": {
                // {"hosts":[{type,error_count,nodes:[{domain,weight}]}], name: "{host:type}/path"...}
                JsonArray hosts = new JsonArray();
                for (JsonElement type : catalogue.getAsJsonArray("hostTypes")) {
                    hosts.add(obj("type", type, "error_count", 3, "nodes", array(obj("domain", c.base, "weight", 1))));
                }
                JsonObject out = obj("hosts", hosts);
                for (Map.Entry<String, JsonElement> e : catalogue.getAsJsonObject("urlParams").entrySet()) {
                    out.add(e.getKey(), e.getValue());
                }
                return out;
            }
            case "/api/time":
                return obj("time", System.currentTimeMillis());
            case "/api/upgrade": {
                JsonObject release = catalogue.getAsJsonObject("release");
                int asked = c.intParam("versioncode", 0);
                int latest = release.get("versionCode").getAsInt();
                if (latest <= asked) {
                    return obj("upgrade", false);
                }
                return obj("upgrade", true, "version", release.get("versionName"), "title", release.get("title"),
                        "readme", release.get("readme"), "url", c.base + "/apk/" + latest + ".apk",
                        "md5", hex(digest("MD5", apk(latest))), "old_version", asked);
            }
            case "/api/device/register": {
                if (!c.query.containsKey("device")) {
                    return null;
                }
                // 48 hex characters, the length the app keeps as a valid id; new on every request
                String id = hex(digest("SHA-256", (c.query + "#" + issued.incrementAndGet() + "#" + System.nanoTime())
                        .getBytes(StandardCharsets.UTF_8))).substring(0, 48);
                deviceIds.add(id);
                return obj("deviceId", id);
            }
            case "/api/device/check": {
                // phones also send the id they hold as imei; it must be one this server issued
                String imei = c.query.get("imei");
                boolean described = c.query.containsKey("device") && c.query.containsKey("product");
                int code = !described ? 1 : imei != null && !deviceIds.contains(imei) ? 2 : 0;
                return obj("code", code, "description", code == 0 ? "ok" : code == 1 ? "device not described" : "unknown id");
            }
            case "/api/region":
                return obj("data", catalogue.get("region"));
            case "/api/activity":
                return obj("data", obj("tip", catalogue.get("activityTip")));
            case "/api/common_parameters":
                return catalogue.get("commonParameters");
            case "/api/splash": {
                // {"default":url,"images":[{weight,start_time,end_time,url,on_webox}]}, images
                // sized to the screen the client names
                String[] size = String.valueOf(c.query.get("resolution")).split("x");
                String wh = size.length == 2 && size[0].matches("\\d+") && size[1].matches("\\d+")
                        ? "?w=" + size[0] + "&h=" + size[1] : "?w=1280&h=720";
                JsonObject splash = catalogue.getAsJsonObject("splash");
                JsonArray images = new JsonArray();
                long now = System.currentTimeMillis();
                for (JsonElement e : splash.getAsJsonArray("images")) {
                    JsonObject src = e.getAsJsonObject();
                    images.add(obj("weight", src.get("weight"), "start_time", httpDate(now - DAY),
                            "end_time", httpDate(now + src.get("days").getAsLong() * DAY),
                            "url", c.base + "/img/" + src.get("name").getAsString() + ".png" + wh, "on_webox", true));
                }
                return obj("default", c.base + "/img/" + splash.get("default").getAsString() + ".png" + wh, "images", images);
            }
            case "/api/channels":
                return LiveTvApi.channels(catalogue, c.base);
            case "/api/metro/layout": {
                // {"data":{"layoutId":..,"tabs":[{tabId,tabName,type,status,defaultFlag}]}}
                JsonArray tabs = new JsonArray();
                for (JsonElement e : layout.getAsJsonArray("tabs")) {
                    JsonObject src = e.getAsJsonObject();
                    tabs.add(obj("tabId", src.get("id"), "tabName", src.get("name"), "type", 0, "status", 0,
                            "defaultFlag", src.get("id").equals(layout.get("defaultTab")) ? 1 : 0));
                }
                return obj("data", obj("layoutId", layout.get("id"), "tabs", tabs));
            }
            case "/api/metro/tabs": {
                // {"data":{"tabId","tabName","modules":[{moduleId,templateId,title,tabId,sort,hide}]}}
                JsonObject tab = find(layout.getAsJsonArray("tabs"), "id", c.query.get("tabId"));
                if (tab == null) {
                    return null;
                }
                JsonArray modules = new JsonArray();
                for (JsonElement e : tab.getAsJsonArray("rows")) {
                    JsonObject row = e.getAsJsonObject();
                    modules.add(obj("moduleId", row.get("id"), "templateId", row.get("template"), "title", row.get("title"),
                            "tabId", tab.get("id"), "sort", String.valueOf(modules.size() + 1), "hide", 0));
                }
                // a recommend list (NewRecommendListActivity) shows the tab's rows over its background
                return obj("data", obj("tabId", tab.get("id"), "tabName", tab.get("name"), "modules", modules,
                        "backgroundUrl", c.base + "/img/" + tab.get("id").getAsString() + "-bg.png?w=1280&h=720"));
            }
            case "/api/metro/modules": {
                // {"data":{"items":[{itemId,moduleId,title,image,action,data,sort}]}}
                JsonObject row = null;
                JsonObject rowTab = null;
                for (JsonElement tab : layout.getAsJsonArray("tabs")) {
                    if (row == null) {
                        row = find(tab.getAsJsonObject().getAsJsonArray("rows"), "id", c.query.get("moduleId"));
                        rowTab = tab.getAsJsonObject();
                    }
                }
                if (row == null) {
                    return null;
                }
                JsonArray items = new JsonArray();
                String extra = row.has("extra") ? row.get("extra").getAsString() : "";
                for (JsonElement title : row.getAsJsonArray("items")) {
                    String itemId = row.get("id").getAsString() + "-" + (items.size() + 1);
                    // a programme list opens on its tab's category; other actions take the item
                    String value = extra.endsWith("CATEGORY_ID") && rowTab.has("category")
                            ? rowTab.get("category").getAsString() : itemId;
                    JsonObject item = obj("itemId", itemId, "moduleId", row.get("id"), "title", title,
                            "image", c.base + "/img/" + itemId + ".png?w=320&h=180", "action", row.get("action"),
                            "data", obj(extra, value), "sort", String.valueOf(items.size() + 1));
                    // an item may be an object naming its own title, action, data and extra fields
                    // ("image": false for none)
                    if (title.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> e : title.getAsJsonObject().entrySet()) {
                            item.add(e.getKey(), JsonParser.parseString(e.getValue().toString().replace("{base}", c.base)));
                        }
                        if (item.get("image").isJsonPrimitive() && item.get("image").getAsJsonPrimitive().isBoolean()) {
                            item.remove("image");
                        }
                    }
                    items.add(item);
                }
                return obj("data", obj("items", items));
            }
            case "/api/vod/labels": {
                // {"items":[{title,action,method,url,focus}]}: "All" (action total: the app asks
                // "programs" itself), then one label per row of the category, its list by URL
                String category = c.query.get("category_id");
                JsonElement zoneLabels = miniApps.zoneLabels(category, c.base);
                if (zoneLabels != null) {
                    return zoneLabels;
                }
                JsonArray labels = array(obj("title", "All", "action", "total", "method", "get", "url", "", "focus", 1));
                for (JsonElement e : programmes()) {
                    JsonObject p = e.getAsJsonObject();
                    String url = c.base + "/api/vod/programs?category_id=" + category + "&row=" + p.get("row").getAsString();
                    if (p.get("category").getAsString().equals(category) && find(labels, "url", url) == null) {
                        labels.add(obj("title", p.get("rowTitle"), "action", "row", "method", "get", "url", url, "focus", 0));
                    }
                }
                return obj("items", labels);
            }
            case "/api/vod/programs": {
                // {"count":n,"items":[{_id,title,category_id,poster}]}: one page (page_no from 1) of the
                // category's programmes, or of one row's
                String category = c.query.get("category_id");
                String row = c.query.get("row");
                int size = Math.max(1, c.intParam("page_size", 200));
                int from = (Math.max(1, c.intParam("page_no", 1)) - 1) * size;
                JsonArray items = new JsonArray();
                int count = 0;
                for (JsonElement e : programmes()) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.get("category").getAsString().equals(category) && (row == null || row.equals(p.get("row").getAsString()))
                            && vodScreens.plays(p, c)) {
                        if (count >= from && count < from + size) {
                            items.add(video(c, p));
                        }
                        count++;
                    }
                }
                return obj("count", count, "items", items);
            }
            case "/api/vod/program": {
                // one programme with a page of its episodes (episode_page_no from 0), each with one
                // source of the first site in its preferred definition, played from /vod/<id>.m3u8
                JsonObject p = find(programmes(), "id", c.query.get("program_id"));
                if (p == null) {
                    return null;
                }
                JsonObject site = catalogue.getAsJsonObject("commonParameters").getAsJsonArray("sites").get(0).getAsJsonObject();
                int total = p.get("episodes").getAsInt();
                int size = Math.max(1, c.intParam("episode_page_size", 500));
                JsonArray episodes = new JsonArray();
                for (int i = c.intParam("episode_page_no", 0) * size + 1; i <= total && episodes.size() < size; i++) {
                    JsonObject source = obj("site", site.get("site"), "definitions", array(site.get("prefer_definition")),
                            "url", c.base + "/vod/" + p.get("id").getAsString() + ".m3u8?episode=" + i);
                    episodes.add(obj("title", total == 1 ? p.get("title") : new JsonPrimitive(p.get("title").getAsString() + " " + i),
                            "episode", i, "sources", array(source)));
                }
                JsonObject video = video(c, p);
                video.addProperty("intro", p.get("rowTitle").getAsString());
                video.addProperty("sources_length", total);
                video.addProperty("is_movie", total == 1 ? 1 : 0);
                video.add("providers", array(site.get("site")));
                video.add("episodes", episodes);
                vodScreens.addActors(video, p);
                return video;
            }
            case "/api/vod/programs_batch":
                return SettingsApi.programsBatch(this, c);
            case "/api/vod/related": {
                // [{title,style,action,is_recommend,items:[{_id,title,category_id,poster}]}]: the rest of its
                // row (each opens its programme page), then its subjects (each opens as a recommend list)
                JsonObject p = find(programmes(), "id", c.query.get("program_id"));
                if (p == null) {
                    return null;
                }
                JsonArray items = new JsonArray();
                for (JsonElement e : programmes()) {
                    JsonObject other = e.getAsJsonObject();
                    if (other.get("row").equals(p.get("row")) && !other.get("id").equals(p.get("id"))) {
                        items.add(video(c, other));
                    }
                }
                JsonArray rows = array(obj("title", p.get("rowTitle"), "style", "normal", "action", "program", "is_recommend", 1, "items", items));
                rows.add(vodScreens.subjectsRow(c, p));
                return rows;
            }
            default:
                if (c.path.equals("/tads/lview")) {
                    return AdApi.lview(catalogue, c.body, c.query.get("posid"), c.base);
                }
                if (c.path.startsWith("/api/vodplay/")) {
                    return VodPlayApi.answer(this, c);
                }
                if (c.path.startsWith("/api/live/")) {
                    return LiveTvApi.answer(catalogue, c.path, c.query, c.base);
                }
                if (c.path.startsWith("/api/tv/")) {
                    return tvChannels.answer(c.path.substring(8), c.query, c.base, c.body);
                }
                if (c.path.startsWith("/api/account/")) {
                    return signIn.answer(c.path, c.query, c.base);
                }
                if (c.path.startsWith("/api/settings/")) {
                    return SettingsApi.answer(catalogue, c.path, c.query, c.body);
                }
                if (c.path.startsWith("/wechat/")) {
                    return WeixinApi.answer(catalogue, c.path.substring(7), c.query, c.base);
                }
                // plug-in configuration files by name, e.g. /api/plugin_config/clean_config.json
                return c.path.startsWith("/api/plugin_config/") ? pluginConfig(c.path.substring(19), c.base) : vodScreens.answer(c);
        }
    }

    /**
     * A plug-in configuration file of the catalogue. Each file of a plug-in list gets its address
     * (/plugins/<list>/<file>), the md5 of the bytes served there and a magnet that names that
     * address as its source, for the BT downloader.
     */
    private JsonElement pluginConfig(String name, String base) {
        JsonElement config = catalogue.getAsJsonObject("pluginConfig").get(name);
        if (config == null || !config.isJsonArray()) {
            return config;
        }
        JsonArray list = config.deepCopy().getAsJsonArray();
        for (JsonElement plugin : list) {
            // the super config's entries name lists, not files
            if (plugin.getAsJsonObject().has("file_list")) {
                for (JsonElement f : plugin.getAsJsonObject().getAsJsonArray("file_list")) {
                    JsonObject file = f.getAsJsonObject();
                    String url = base + "/plugins/" + name + "/" + file.get("name").getAsString();
                    String md5 = hex(digest("MD5", pluginFile(name + "/" + file.get("name").getAsString())));
                    file.addProperty("url", url);
                    file.addProperty("md5", md5);
                    file.addProperty("magnet", "magnet:?xt=urn:md5:" + md5 + "&dn=" + file.get("name").getAsString() + "&xs=" + url);
                }
            }
        }
        return list;
    }

    /** A file of a plug-in list (<list>/<file>): a placeholder whose bytes follow the file's version; null when unlisted. */
    private byte[] pluginFile(String path) {
        int slash = path.indexOf('/');
        JsonElement list = slash < 0 ? null : catalogue.getAsJsonObject("pluginConfig").get(path.substring(0, slash));
        if (list == null || !list.isJsonArray()) {
            return null;
        }
        for (JsonElement plugin : list.getAsJsonArray()) {
            JsonArray files = plugin.getAsJsonObject().getAsJsonArray("file_list");
            JsonObject file = files == null ? null : find(files, "name", path.substring(slash + 1));
            if (file != null) {
                return ("placeholder plug-in " + plugin.getAsJsonObject().get("name").getAsString() + " file "
                        + path.substring(slash + 1) + " version " + file.get("version")).getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** A JSON object from key, value pairs; values that are not JSON elements go through Gson. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /**
     * The programmes: the items of the rows of the layout tabs that name a category, with the ids the
     * home screen gives them ({row id}-{position}) and the tab's episode count.
     */
    JsonArray programmes() {
        JsonArray list = new JsonArray();
        for (JsonElement t : catalogue.getAsJsonObject("layout").getAsJsonArray("tabs")) {
            JsonObject tab = t.getAsJsonObject();
            if (!tab.has("category")) {
                continue;
            }
            for (JsonElement r : tab.getAsJsonArray("rows")) {
                JsonObject row = r.getAsJsonObject();
                int position = 0;
                for (JsonElement title : row.getAsJsonArray("items")) {
                    list.add(obj("id", row.get("id").getAsString() + "-" + (++position), "title", title,
                            "category", tab.get("category"), "episodes", tab.get("episodes"), "minutes", tab.get("minutes"), "row", row.get("id"),
                            "rowTitle", row.get("title")));
                }
            }
        }
        return list;
    }

    /**
     * An episode's playlist: ten-second segments, as many as the tab's minutes per episode fill
     * (twenty minutes for programmes that name none, such as the zones').
     */
    private static byte[] vodPlaylist(JsonObject programme, int episode) {
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        int minutes = programme.has("minutes") ? programme.get("minutes").getAsInt() : 20;
        for (int i = 0; i < minutes * 6; i++) {
            m3u8.append("#EXTINF:10.0,\n").append(programme.get("id").getAsString()).append('-').append(episode)
                    .append('-').append(i).append(".ts\n");
        }
        return m3u8.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A programme as the app's video parsers read it: _id, title, category_id, poster. */
    static JsonObject video(Call c, JsonObject programme) {
        String id = programme.get("id").getAsString();
        return obj("_id", id, "title", programme.get("title"), "category_id", programme.get("category"),
                "poster", c.base + "/img/" + id + ".png?w=240&h=360");
    }

    private JsonObject release() {
        return catalogue.getAsJsonObject("release");
    }

    /** The package behind an upgrade URL: a placeholder whose bytes (and so its md5) follow the version. */
    private byte[] apk(int version) {
        return ("placeholder package " + release().get("versionName").getAsString() + " build " + version)
                .getBytes(StandardCharsets.UTF_8);
    }

    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonArray array(JsonElement value) {
        JsonArray a = new JsonArray();
        a.add(value);
        return a;
    }

    private static int clamp(int value, int max) {
        return Math.max(1, Math.min(value, max));
    }

    private static String httpDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** A w x h RGB PNG: a colour taken from the seed, with a darker band across the lower third. */
    static byte[] png(int w, int h, int seed) throws IOException {
        int r = 64 + (seed & 0x7f), g = 64 + ((seed >> 8) & 0x7f), b = 64 + ((seed >> 16) & 0x7f);
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(pixels);
        byte[] row = new byte[1 + w * 3];
        for (int y = 0; y < h; y++) {
            int shade = y < h * 2 / 3 ? 1 : 2;
            for (int x = 0; x < w; x++) {
                row[1 + x * 3] = (byte) (r / shade);
                row[2 + x * 3] = (byte) (g / shade);
                row[3 + x * 3] = (byte) (b / shade);
            }
            z.write(row);
        }
        z.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(header);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().add("Content-Type", type);
        }
        boolean empty = body == null || body.length == 0 || code == 204 || code == 304;
        ex.sendResponseHeaders(code, empty ? -1 : body.length);
        if (!empty) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
