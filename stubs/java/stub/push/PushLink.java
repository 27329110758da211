/*
 * A push client library's connection, as the two push client stand-ins (MessageClientStandIn,
 * PushClientStandIn) keep it under the handle the library hands back: the push server's address
 * (its stand-in is stub.server.PushApi) and the device's id. hosts.json beside it is the setting
 * that points the fixed addresses the app names at this machine.
 */
package stub.push;

import com.alvilin.base.util.StringUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class PushLink {
    private static final Map<Long, PushLink> OPEN = new ConcurrentHashMap<Long, PushLink>();
    private static final AtomicLong HANDLES = new AtomicLong();

    private final String base;
    private final String device;
    /** A message fetched and not read yet. */
    String pending;

    private PushLink(String base, String device) {
        this.base = base;
        this.device = device;
    }

    /** The server's URL for an address ("host:port") as hosts.json points it, else the address itself. */
    static String server(String address) {
        try {
            return new JSONObject(StringUtil.readStream(PushLink.class.getResourceAsStream("hosts.json")))
                    .optString(address, "http://" + address);
        } catch (Exception e) {
            throw new IllegalStateException("stub/push/hosts.json is not on the class path", e);
        }
    }

    /** Connects the device to the server: the connection's handle, or 0 when the server can't be reached. */
    static long open(String base, String device) {
        PushLink link = new PushLink(base, String.valueOf(device));
        if (link.call("connect", "") == null) {
            return 0;
        }
        long handle = HANDLES.incrementAndGet();
        OPEN.put(handle, link);
        return handle;
    }

    static PushLink get(long handle) {
        return OPEN.get(handle);
    }

    /** Closes the connection: 0, or -1 for a handle that is not open. */
    static int close(long handle) {
        return OPEN.remove(handle) == null ? -1 : 0;
    }

    /** The server's answer to a call on the open connection, or null (see call). */
    static String answer(long handle, String call, String parameters) {
        PushLink link = get(handle);
        return link == null ? null : link.call(call, parameters);
    }

    /**
     * The server's answer to a call for the device with more "&name=value" parameters: its text, ""
     * when it has nothing, null when the server can't be reached or refuses.
     */
    String call(String call, String parameters) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + "/" + call + "?device=" + encode(device)
                    + parameters).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            return c.getResponseCode() == 200 ? StringUtil.readStream(c.getInputStream()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(String.valueOf(text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
