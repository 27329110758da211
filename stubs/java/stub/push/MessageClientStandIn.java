/*
 * Stands in for the WeChat push client library (libMessageClient) behind
 * com.alvilin.weixin.MessageClient. Robolectric, the host, puts it in place of the class's native
 * methods and of its library loader (src/test/resources/robolectric.properties, shadows=). It
 * connects the device to the WeChat push server's stand-in (stub.server.PushApi, /wxpush) at the
 * address hosts.json gives for the one the app names, sends its keep-online messages, hands over
 * the messages the server holds for the device ("id payload", URL-encoded, as the server sends
 * them) and takes the replies.
 */
package stub.push;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.alvilin.weixin.MessageClient", isInAndroidSdk = false)
public class MessageClientStandIn {

    /** No library to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** A handle for the device's connection to the server at address:port, 0 when it can't be reached. */
    @Implementation
    protected static long init(String did, String address, int port) {
        return PushLink.open(PushLink.server(address + ":" + port), did);
    }

    @Implementation
    protected static int free(long handle) {
        return PushLink.close(handle);
    }

    /** 0 when the server takes the keep-online message. */
    @Implementation
    protected static int sendOnlineMessage(long handle, int flag) {
        return PushLink.answer(handle, "beat", "") == null ? -1 : 0;
    }

    /** 0 when the server takes the reply to message id. */
    @Implementation
    protected static int replyMessage(long handle, String message, int id) {
        return PushLink.answer(handle, "reply", "&id=" + id + "&message=" + PushLink.encode(message)) == null ? -1 : 0;
    }

    /**
     * Waits for a message up to timeout microseconds (the caller's 100000, a tenth of a second,
     * leaves it its keep-online message every 30 s between waits): its length, 0 for none, -1 when
     * the server can't be reached.
     */
    @Implementation
    protected static int waitForData(long handle, int timeout) {
        String message = PushLink.answer(handle, "recv", "");
        if (message == null || message.isEmpty()) {
            PushLink.pause(timeout / 1000);
            return message == null ? -1 : 0;
        }
        PushLink.get(handle).pending = message;
        return message.length();
    }

    /** The message waitForData found, once. */
    @Implementation
    protected static String getMessage(long handle) {
        PushLink link = PushLink.get(handle);
        if (link == null) {
            return null;
        }
        String message = link.pending;
        link.pending = null;
        return message;
    }
}
