/*
 * Stands in for the live-TV API servers beside AppServer: channel categories, the day's programme
 * guide of each channel and each channel's carousel play bill (the programmes the player runs),
 * computed from the catalogue's "channelCategories" and each channel's "guide" titles, and the
 * live programmes of "livePrograms" (one an hour, the first two hours ago) with their status and
 * streams, in the formats the live-TV parsers and the player plug-in read.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;

final class LiveTvApi {
    /** Each guide title runs this long; the day's slots cycle through a channel's titles. */
    static final long SLOT = 2 * 3600000L;

    private LiveTvApi() {
    }

    /**
     * The channels, [{_id,oid,num,title,icon,resolution,province,status,category,urls}]: a
     * carousel source (its play bill: /api/live/playbill/{id}), then the channel's live playlist.
     */
    static JsonArray channels(JsonObject catalogue, String base) {
        JsonArray channels = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("channels")) {
            JsonObject src = e.getAsJsonObject();
            String id = src.get("id").getAsString();
            JsonArray urls = AppServer.array(new JsonPrimitive("carousel://live/" + id));
            urls.add(base + "/live/" + id + ".m3u8");
            channels.add(AppServer.obj("_id", id, "oid", channels.size() + 1, "num", src.get("num"),
                    "title", src.get("title"), "icon", base + "/img/channel-" + id + ".png?w=96&h=96",
                    "resolution", src.get("resolution"), "province", catalogue.getAsJsonObject("region").get("province"),
                    "status", true, "category", src.get("category"), "urls", urls));
        }
        return channels;
    }

    /** The answer for a /api/live/ path, or null when the path or what it asks for is unknown. */
    static JsonElement answer(JsonObject catalogue, String path, Map<String, String> query, String base) {
        switch (path) {
            case "/api/live/categories":
                // [{id,title,order,category:[filters],model}], model the key ("favorite", "default")
                return catalogue.getAsJsonArray("channelCategories");
            case "/api/live/epg":
                return epg(catalogue.getAsJsonArray("channels"), query.get("date"));
            case "/api/live/programs":
                return livePrograms(catalogue.getAsJsonObject("livePrograms"), base);
            case "/api/live/program": {
                // {"data":{start_time_ts,end_time_ts,remark}} of one programme of the list
                JsonObject item = liveProgram(catalogue, query.get("pid"), base);
                if (item != null) {
                    JsonObject status = new JsonObject();
                    status.add("start_time_ts", item.get("start_time_ts"));
                    status.add("end_time_ts", item.get("end_time_ts"));
                    status.add("remark", item.get("remark"));
                    JsonObject out = new JsonObject();
                    out.add("data", status);
                    return out;
                }
                return null;
            }
            default:
                return path.startsWith("/api/live/playbill/")
                        ? playBill(catalogue.getAsJsonArray("channels"), path.substring(19), base) : null;
        }
    }

    /**
     * A trailer of the catalogue's "prevues" ({id, title, seconds}): its page, which names its
     * playlist as a video site's page does (/prevue/{id}.html), or that playlist (/prevue/{id}.m3u8);
     * null for an unknown one.
     */
    static byte[] prevue(JsonObject catalogue, String path, String base) {
        String name = path.substring("/prevue/".length());
        JsonObject prevue = AppServer.find(catalogue.getAsJsonArray("prevues"), "id", name.substring(0, Math.max(0, name.lastIndexOf('.'))));
        if (prevue == null) {
            return null;
        }
        String id = prevue.get("id").getAsString();
        if (name.endsWith(".m3u8")) {
            return programmePlaylist(id, prevue.get("seconds").getAsInt());
        }
        return !name.endsWith(".html") ? null : ("<html><body><h1>" + prevue.get("title").getAsString() + "</h1><video src=\""
                + base + "/prevue/" + id + ".m3u8\"></video></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The programme pid of the live programme list, or null. */
    private static JsonObject liveProgram(JsonObject catalogue, String pid, String base) {
        return AppServer.find(livePrograms(catalogue.getAsJsonObject("livePrograms"), base).getAsJsonArray("items"), "pid", pid);
    }

    /**
     * The stream sid of live programme pid (/api/live/stream?pid=&sid=, what the player plug-in
     * resolves a live programme with): its playlist from now to the programme's end (the segment
     * begun counting); null for an unknown programme or a stream it has not.
     */
    static byte[] liveProgramStream(JsonObject catalogue, Map<String, String> query, String base) {
        JsonObject item = liveProgram(catalogue, query.get("pid"), base);
        if (item == null || AppServer.find(item.getAsJsonArray("sids"), "stream_id", query.get("sid")) == null) {
            return null;
        }
        return programmePlaylist(query.get("sid"), (int) ((item.get("end_time_ts").getAsLong() - System.currentTimeMillis() + 9999) / 1000));
    }

    /** A programme's playlist of the play bill: ten-second segments for its whole length, ended. */
    static byte[] programmePlaylist(String id, int seconds) {
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        for (int i = 0; i < seconds / 10; i++) {
            m3u8.append("#EXTINF:10.0,\n").append(id).append('-').append(i).append(".ts\n");
        }
        return m3u8.append("#EXT-X-ENDLIST\n").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** A channel's live playlist: three ten-second segments of the moment, no end. */
    static byte[] livePlaylist(String id) {
        long sequence = System.currentTimeMillis() / 10000;
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n")
                .append("#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
        for (int i = 0; i < 3; i++) {
            m3u8.append("#EXTINF:10.0,\n").append(id).append('-').append(sequence + i).append(".ts\n");
        }
        return m3u8.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * {"category_name","empty_hint","count","items":[{pid,_id,title,intro,poster,start_time_ts,
     * end_time_ts,start_time,remark,sids:[{stream_id,quality}],default_stream_id}]}, times in ms:
     * hour-long programmes, the first starting two hours before this hour.
     */
    private static JsonObject livePrograms(JsonObject src, String base) {
        long hour = System.currentTimeMillis() / 3600000L * 3600000L;
        JsonArray items = new JsonArray();
        JsonArray titles = src.getAsJsonArray("items");
        for (int i = 0; i < titles.size(); i++) {
            JsonObject title = titles.get(i).getAsJsonObject();
            String pid = "live-" + (i + 1);
            long start = hour + (i - 2) * 3600000L;
            long now = System.currentTimeMillis();
            JsonObject item = new JsonObject();
            item.addProperty("pid", pid);
            item.addProperty("_id", pid);
            item.add("title", title.get("title"));
            item.add("intro", title.get("intro"));
            item.addProperty("poster", base + "/img/" + pid + ".png?w=320&h=180");
            item.addProperty("start_time_ts", start);
            item.addProperty("end_time_ts", start + 3600000L);
            item.addProperty("start_time", new SimpleDateFormat("HH:mm").format(start));
            item.addProperty("remark", now >= start + 3600000L ? "Ended" : now > start ? "On air" : "Coming up");
            JsonObject stream = new JsonObject();
            stream.addProperty("stream_id", pid + "-hd");
            stream.addProperty("quality", "HD");
            JsonArray sids = new JsonArray();
            sids.add(stream);
            item.add("sids", sids);
            item.addProperty("default_stream_id", pid + "-hd");
            items.add(item);
        }
        JsonObject out = new JsonObject();
        out.add("category_name", src.get("title"));
        out.add("empty_hint", src.get("emptyHint"));
        out.addProperty("count", items.size());
        out.add("items", items);
        return out;
    }

    /**
     * {"data":[{qq_cid,qq_vid,site,timestamp,duration,title,episode_title,source}]}, times in seconds:
     * the guide day of now, one programme a slot, the channel's id as cid, the programme's playlist
     * as source; null for an unknown channel.
     */
    private static JsonElement playBill(JsonArray channels, String id, String base) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        JsonObject day = (JsonObject) epg(channels, format.format(System.currentTimeMillis() - 4 * 3600000L));
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                JsonArray data = new JsonArray();
                for (JsonElement e : day.getAsJsonArray("epgs").get(i).getAsJsonObject().getAsJsonArray("epg")) {
                    JsonObject item = e.getAsJsonObject();
                    JsonObject programme = new JsonObject();
                    programme.addProperty("qq_cid", id);
                    programme.addProperty("qq_vid", id + "-" + data.size());
                    programme.addProperty("site", "qq");
                    programme.addProperty("timestamp", item.get("time").getAsLong() / 1000);
                    programme.addProperty("duration", SLOT / 1000);
                    programme.add("title", item.get("program"));
                    programme.addProperty("episode_title", "");
                    programme.addProperty("source", base + "/live/" + id + ".m3u8?length=" + SLOT / 1000);
                    data.add(programme);
                }
                JsonObject out = new JsonObject();
                out.add("data", data);
                return out;
            }
        }
        return null;
    }

    /**
     * {"epgs":[{"oid","epg":[{time,program}]}]}: the guide day of the date yyyy_MM_dd begins at
     * 04:00 Beijing time, as the app dates its guides, and ends with the next day's first programme,
     * which tells when the day's last one ends; oid is the channel's place in the list.
     */
    private static JsonElement epg(JsonArray channels, String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        format.setLenient(false);
        long start;
        try {
            start = format.parse(String.valueOf(date)).getTime() + 4 * 3600000L;
        } catch (ParseException e) {
            return null;
        }
        JsonArray epgs = new JsonArray();
        for (int i = 0; i < channels.size(); i++) {
            JsonArray guide = channels.get(i).getAsJsonObject().getAsJsonArray("guide");
            JsonArray items = new JsonArray();
            for (int slot = 0; guide != null && slot * SLOT <= 86400000L; slot++) {
                JsonObject item = new JsonObject();
                item.addProperty("time", start + slot * SLOT);
                item.add("program", guide.get(slot % guide.size()));
                items.add(item);
            }
            JsonObject epg = new JsonObject();
            epg.addProperty("oid", i + 1);
            epg.add("epg", items);
            epgs.add(epg);
        }
        JsonObject out = new JsonObject();
        out.add("epgs", epgs);
        return out;
    }
}
