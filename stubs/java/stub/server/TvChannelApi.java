/*
 * Stands in for the channel servers of the older live-TV screen (tv.channel.TvUiActivity):
 * its categories and channel list, numbered from the catalogue's "channelCategories" and
 * "channels" (with the titles of "tvCategories"), each channel's guide of a broadcast day
 * (lines "HH:MM|title", from its "guide" titles) and the custom channels each box keeps here
 * (a client id, the list it uploads).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

final class TvChannelApi {
    /** The first category's type number; the catalogue's categories follow in order. */
    private static final int FIRST_TYPE = 10;

    private final JsonObject catalogue;
    private final Map<String, JsonArray> customLists = new HashMap<String, JsonArray>();
    private int clients;

    TvChannelApi(JsonObject catalogue) {
        this.catalogue = catalogue;
    }

    /** The answer for a /api/tv/ path (without the prefix), or null when it asks for nothing known. */
    synchronized JsonElement answer(String path, Map<String, String> query, String base, byte[] body) {
        String client = query.get("client_id");
        switch (path) {
            case "categories":
                return categories();
            case "channels":
                return channels(base);
            case "custom/client":
                return AppServer.obj("client_id", "box-" + (++clients));
            case "custom/state":
                return client == null ? null : AppServer.obj("remote", customLists.containsKey(client));
            case "custom":
                if (client == null) {
                    return null;
                }
                if (body != null && body.length > 0) {
                    customLists.put(client, JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                            .getAsJsonArray());
                    return AppServer.obj("ok", true);
                }
                // none kept: one entry numbered -1
                return customLists.containsKey(client) ? customLists.get(client) : AppServer.array(AppServer.obj("num", -1));
            default:
                return null;
        }
    }

    /** [{order, category, title, model}]: all channels, the catalogue's, the most watched, the custom ones. */
    private JsonArray categories() {
        JsonObject titles = catalogue.getAsJsonObject("tvCategories");
        JsonArray out = AppServer.array(AppServer.obj("order", 0, "category", 0, "title", titles.get("all"), "model", "default"));
        JsonArray src = catalogue.getAsJsonArray("channelCategories");
        for (int i = 0; i < src.size(); i++) {
            JsonObject c = src.get(i).getAsJsonObject();
            boolean favourite = c.getAsJsonArray("category").toString().contains("\"favorite\"");
            out.add(AppServer.obj("order", i + 1, "category", favourite ? 101 : FIRST_TYPE + i, "title", c.get("title"),
                    "model", favourite ? "favorite" : "default"));
        }
        out.add(AppServer.obj("order", src.size() + 1, "category", 102, "title", titles.get("common_use"), "model", "common_use"));
        out.add(AppServer.obj("order", src.size() + 2, "category", 5, "title", titles.get("custom"), "model", "custom"));
        return out;
    }

    /** The channels of /api/channels, each category named by its type number. */
    private JsonArray channels(String base) {
        JsonArray src = catalogue.getAsJsonArray("channelCategories");
        JsonArray channels = LiveTvApi.channels(catalogue, base);
        for (JsonElement e : channels) {
            JsonArray numbers = new JsonArray();
            for (JsonElement name : e.getAsJsonObject().getAsJsonArray("category")) {
                for (int i = 0; i < src.size(); i++) {
                    if (src.get(i).getAsJsonObject().getAsJsonArray("category").contains(name)) {
                        numbers.add(String.valueOf(FIRST_TYPE + i));
                    }
                }
            }
            e.getAsJsonObject().add("category", numbers);
        }
        return channels;
    }

    /**
     * The guide of channel oid on a broadcast day ("yy_MM_dd/oid"): from 04:00, one title each
     * two hours, cycling through the channel's titles; null for an unknown day or channel.
     */
    static byte[] guide(JsonObject catalogue, String dayAndOid) {
        String[] parts = dayAndOid.split("/");
        JsonArray channels = catalogue.getAsJsonArray("channels");
        SimpleDateFormat format = new SimpleDateFormat("yy_MM_dd");
        format.setLenient(false);
        int oid;
        try {
            format.parse(parts[0]);
            oid = Integer.parseInt(parts[1]);
        } catch (ParseException | RuntimeException e) {
            return null;
        }
        if (parts.length != 2 || oid < 1 || oid > channels.size()) {
            return null;
        }
        JsonArray titles = channels.get(oid - 1).getAsJsonObject().getAsJsonArray("guide");
        StringBuilder lines = new StringBuilder();
        for (int slot = 0; slot * LiveTvApi.SLOT < 86400000L; slot++) {
            lines.append(String.format("%02d:00|%s\n", (4 + slot * LiveTvApi.SLOT / 3600000L) % 24,
                    titles.get(slot % titles.size()).getAsString()));
        }
        return lines.toString().getBytes(StandardCharsets.UTF_8);
    }
}
