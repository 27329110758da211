/*
 * Stands in for the settings and account servers beside AppServer: the log upload of the send-log
 * screen (kept here, so a test can read what arrived).
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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

    /** The answer for a /api/settings/ path, or null when the path is unknown. */
    static JsonElement answer(JsonObject catalogue, String path, Map<String, String> query, byte[] body) {
        switch (path) {
            case "/api/settings/logcat": {
                // a multipart form with the log file; {"code":0} once it holds one
                JsonObject out = new JsonObject();
                boolean hasFile = body.length > 0 && new String(body, java.nio.charset.StandardCharsets.ISO_8859_1)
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
