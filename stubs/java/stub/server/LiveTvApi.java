/*
 * Stands in for the live-TV API servers beside AppServer: channel categories, the day's programme
 * guide of each channel and each channel's carousel play bill (the programmes the player runs),
 * computed from the catalogue's "channelCategories" and each channel's "guide" titles, in the
 * formats the live-TV parsers read.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;

final class LiveTvApi {
    /** Each guide title runs this long; the day's slots cycle through a channel's titles. */
    static final long SLOT = 2 * 3600000L;

    private LiveTvApi() {
    }

    /** The answer for a /api/live/ path, or null when the path or what it asks for is unknown. */
    static JsonElement answer(JsonObject catalogue, String path, Map<String, String> query) {
        switch (path) {
            case "/api/live/categories":
                // [{id,title,order,category:[filters]}]
                return catalogue.getAsJsonArray("channelCategories");
            case "/api/live/epg":
                return epg(catalogue.getAsJsonArray("channels"), query.get("date"));
            default:
                return path.startsWith("/api/live/playbill/")
                        ? playBill(catalogue.getAsJsonArray("channels"), path.substring(19)) : null;
        }
    }

    /**
     * {"data":[{qq_cid,qq_vid,site,timestamp,duration,title,episode_title}]}, times in seconds: the
     * guide day of now, one programme a slot, the channel's id as cid; null for an unknown channel.
     */
    private static JsonElement playBill(JsonArray channels, String id) {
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
     * 04:00 Beijing time, as the app dates its guides; oid is the channel's place in the list.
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
            for (int slot = 0; guide != null && slot * SLOT < 86400000L; slot++) {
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
