/*
 * Stands in for the settings and account servers beside AppServer: the log upload of the send-log
 * screen (kept here, so a test can read what arrived) and the web pages the web views open, one per
 * entry of the catalogue's "webPages".
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SettingsApi {
    private static final List<byte[]> LOGS = new CopyOnWriteArrayList<byte[]>();

    private SettingsApi() {
    }

    /** The bodies of the log uploads received, oldest first. */
    public static List<byte[]> uploadedLogs() {
        return LOGS;
    }

    /** The HTML page of the catalogue's web page with the id, or null when there is none. */
    static byte[] page(JsonObject catalogue, String id) {
        for (JsonElement e : catalogue.getAsJsonArray("webPages")) {
            JsonObject page = e.getAsJsonObject();
            if (page.get("id").getAsString().equals(id)) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.get("title").getAsString()
                        + "</title></head><body><h1>" + page.get("title").getAsString() + "</h1><p>"
                        + page.get("text").getAsString() + "</p></body></html>";
                return html.getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** The answer for a /api/settings/ path, or null when the path is unknown. */
    static JsonElement answer(JsonObject catalogue, String path, Map<String, String> query, byte[] body) {
        switch (path) {
            case "/api/settings/logcat": {
                // a multipart form with the log file; {"code":0} once it holds one
                JsonObject out = new JsonObject();
                boolean hasFile = body.length > 0 && new String(body, StandardCharsets.ISO_8859_1)
                        .contains("name=\"file\"");
                if (hasFile) {
                    LOGS.add(body);
                }
                out.addProperty("code", hasFile ? 0 : 1);
                return out;
            }
            default:
                return null;
        }
    }
}
