/*
 * Stands in for the two push servers beside AppServer: the WeChat push server (/wxpush, which the
 * WeChat push client's stand-in reaches at the fixed address the app names, pointed here by
 * stub/push/hosts.json) and the push message server (/push, the "push" URL parameter). A box
 * connects (connect?device=), keeps its connection alive (beat), reads the oldest message held for
 * it (recv; nothing when none is held) and answers it (reply?id=&message=), which ends the hold.
 * A phone's WeChat message or the push console puts a message on (send, the message as the request
 * body: a WeChat message as the box's WeChat manager reads it, a push message as JSON with its
 * receiver_id and data) for the device named (&device=), or for every device that has connected.
 * A call for a device that never connected is refused, as after a restart of the server.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PushApi {
    private static final byte[] OK = "{\"err\":0}".getBytes(StandardCharsets.UTF_8);
    /** The messages held for each device ("server/device"), by id, as its client reads them. */
    private final Map<String, ConcurrentSkipListMap<Long, String>> held = new ConcurrentHashMap<>();
    /** The replies, by "server/message id". */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();

    /** The reply the box gave to a message of the server ("push", "wxpush"), or null. */
    public String reply(String server, long id) {
        return replies.get(server + "/" + id);
    }

    /** The answer to a call under /push or /wxpush, or null to refuse it. */
    byte[] answer(String path, Map<String, String> query, byte[] body) throws UnsupportedEncodingException {
        String server = path.substring(1, path.indexOf('/', 1));
        String device = server + "/" + query.get("device");
        ConcurrentSkipListMap<Long, String> messages = held.get(device);
        switch (path.substring(server.length() + 2)) {
            case "connect":
                held.putIfAbsent(device, new ConcurrentSkipListMap<Long, String>());
                return OK;
            case "beat":
                return messages == null ? null : OK;
            case "recv": {
                Map.Entry<Long, String> first = messages == null ? null : messages.firstEntry();
                return messages == null ? null : first == null ? new byte[0] : first.getValue().getBytes(StandardCharsets.UTF_8);
            }
            case "reply":
                if (messages == null) {
                    return null;
                }
                messages.remove(Long.valueOf(query.get("id")));
                replies.put(server + "/" + query.get("id"), String.valueOf(query.get("message")));
                return OK;
            case "send": {
                String message = new String(body, StandardCharsets.UTF_8);
                if (query.containsKey("device")) {
                    held.putIfAbsent(device, new ConcurrentSkipListMap<Long, String>());
                }
                JsonArray sent = new JsonArray();
                for (Map.Entry<String, ConcurrentSkipListMap<Long, String>> e : held.entrySet()) {
                    if (query.containsKey("device") ? e.getKey().equals(device) : e.getKey().startsWith(server + "/")) {
                        long id = ids.incrementAndGet();
                        e.getValue().put(id, wire(server, id, message));
                        sent.add(id);
                    }
                }
                return sent.toString().getBytes(StandardCharsets.UTF_8);
            }
            default:
                return null;
        }
    }

    /** A message as the server sends it: WeChat's "id payload" URL-encoded, a push message's JSON with its errcode and msgid. */
    private static String wire(String server, long id, String message) throws UnsupportedEncodingException {
        if (server.equals("wxpush")) {
            return URLEncoder.encode(id + " " + message, "UTF-8");
        }
        JsonObject json = JsonParser.parseString(message).getAsJsonObject();
        json.addProperty("errcode", 0);
        json.addProperty("msgid", String.valueOf(id));
        return json.toString();
    }
}
