/*
 * Stands in for the push message client library (libPushClient) behind
 * com.alvilin.common.notification.pushMessage.PushMessageNative. Robolectric, the host, puts it in
 * place of the class's native methods (src/test/resources/robolectric.properties, shadows=); the
 * class's own loader stays, as it sets the connect retries and lets a library that fails to load
 * pass. It connects the device to the push server's stand-in (stub.server.PushApi, /push) at the
 * "push" URL parameter's address, sends the heartbeats, hands over the messages the server holds for
 * the device (JSON: errcode, msgid, receiver_id, data) and takes the replies.
 */
package stub.push;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.alvilin.common.notification.pushMessage.PushMessageNative", isInAndroidSdk = false)
public class PushClientStandIn {

    /** A handle for the device's connection to the server at url ("host:port/path"), 0 when it can't be reached. */
    @Implementation
    protected static long pushInit(String url, String uid) {
        return url == null ? 0 : PushLink.open("http://" + url, uid);
    }

    /** 0 when the server takes the heartbeat. */
    @Implementation
    protected static int sendHeartBeat(long server) {
        return PushLink.answer(server, "beat", "") == null ? -1 : 0;
    }

    /** Waits for the next message held for the device; errcode -1 once the connection is closed or the server can't be reached. */
    @Implementation
    protected static String recvMessage(long server) {
        for (String message; (message = PushLink.answer(server, "recv", "")) != null; PushLink.pause(100)) {
            if (!message.isEmpty()) {
                return message;
            }
        }
        return "{\"errcode\":-1}";
    }

    /** 0 when the server takes the reply (content) to message msgId. */
    @Implementation
    protected static int replyMessage(long server, String content, long msgId, byte type) {
        return PushLink.answer(server, "reply", "&id=" + msgId + "&message=" + PushLink.encode(content)) == null ? -1 : 0;
    }

    @Implementation
    protected static int free(long server) {
        return PushLink.close(server);
    }
}
