package com.alvilin.start;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.alvilin.backend.BackendService;
import com.alvilin.backend.PushMessageCallback;
import com.alvilin.backend.manager.DataStatisticsManager;
import com.alvilin.backend.manager.PushMessageManager;
import com.alvilin.base.BaseActivity;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.weixin.weixinphoto.WeixinShareActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: the backend's push connection hands each message the push server holds to the receiver it names. */
public class PushMessagesTest extends StartApp {

    /** A receiver of push messages: what it hears. */
    static final class Receiver extends PushMessageCallback.PushMessageCallbackStub {
        final List<String> heard = new CopyOnWriteArrayList<>();

        @Override
        public void onPushConnected() {
            heard.add("connected");
        }

        @Override
        public void onPushCode(int index, String data) {
            heard.add("code " + index);
        }

        @Override
        public void onPushMessage(String data) {
            heard.add(data);
        }

        @Override
        public void onPushClear() {
            heard.add("clear");
        }
    }

    /**
     * A message the push console puts on the server reaches the receiver its receiver_id names
     * through the backend's receive thread and is answered; one for a receiver nobody registered is
     * answered too and reported as no_receiver.
     */
    @Test
    @Override
    public void start() throws IOException {
        tvBox();
        assertTrue(SettingsJobsTest.waitFor(20, () -> AlvilinApplication.getBackend() != null));
        // a screen of the app in front, where the backend keeps its push connection
        Robolectric.buildActivity(BaseActivity.class).setup();
        // the session reports of the push manager's backend (for a statistics agent plug-in, which this box has not)
        List<Map<String, Object>> reports = new CopyOnWriteArrayList<>();
        BackendService backend = ReflectionHelpers.getField(PushMessageManager.getInstance(null), "service");
        ReflectionHelpers.setField(backend, "sessionManager", new DataStatisticsManager(backend) {
            @Override
            public void sendSessionEvent(Map<String, Object> session) {
                reports.add(session);
            }
        });
        Receiver receiver = register("test_receiver");

        long id = push("push", "{\"receiver_id\":\"test_receiver\",\"data\":\"hello box\"}");
        assertTrue(SettingsJobsTest.waitFor(20, () -> receiver.heard.contains("hello box")));
        assertTrue(receiver.heard.toString(), receiver.heard.contains("connected"));
        assertEquals("received", server.push().reply("push", id));
        long lost = push("push", "{\"receiver_id\":\"nobody\",\"data\":\"hello\"}");
        assertTrue(SettingsJobsTest.waitFor(20, () -> reported(reports, "nobody", "no_receiver")));
        assertEquals("received", server.push().reply("push", lost));
        assertTrue(reported(reports, "test_receiver", "success"));
        assertEquals(List.of("connected", "hello box"), receiver.heard);

        // the backend closes the connection and a screen of the app comes to the front at once: the
        // old receive thread leaves the new connection alone, and a message still arrives on it
        PushMessageManager manager = PushMessageManager.getInstance(null);
        long closed = ReflectionHelpers.getField(manager, "connection");
        manager.disconnect();
        manager.setAppAlive(true);
        assertTrue(SettingsJobsTest.waitFor(20, () -> (long) ReflectionHelpers.getField(manager, "connection") > closed));
        push("push", "{\"receiver_id\":\"test_receiver\",\"data\":\"again\"}");
        assertTrue(receiver.heard.toString(), SettingsJobsTest.waitFor(20, () -> receiver.heard.contains("again")));
        assertTrue(receiver.heard.toString(), !receiver.heard.contains("clear"));

        // the push server goes away: the receive thread's error closes the connection it had
        long handle = ReflectionHelpers.getField(manager, "connection");
        server.stop();
        assertTrue(SettingsJobsTest.waitFor(20, () -> (long) ReflectionHelpers.getField(manager, "connection") == 0));
        Class<?> links = ReflectionHelpers.loadClass(getClass().getClassLoader(), "stub.push.PushLink");
        assertNull(ReflectionHelpers.<Object>callStaticMethod(links, "get", ReflectionHelpers.ClassParameter.from(long.class, handle)));
        server.start(PORT);
    }

    /**
     * With the push servers down, each connection fails and is tried again as the app has it: the
     * backend tells its receivers (code 0) and tries again each retry interval, the WeChat
     * connection counts the failure and tries again 10 s on. Once the server is back both connect
     * again and messages arrive.
     */
    @Test
    public void connectionsRetryWhileTheServerIsDown() throws Exception {
        tvBox();
        assertTrue(SettingsJobsTest.waitFor(20, () -> AlvilinApplication.getBackend() != null));
        Object weixin = ReflectionHelpers.getField(ReflectionHelpers.getField(AlvilinApplication.getBackend(), "service"),
                "weixinManager");
        server.stop();
        Receiver receiver = register("retry_receiver");
        // the WeChat photos screen in front: it starts the WeChat connection, and the backend keeps its own
        launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), WeixinShareActivity.class.getName()));
        assertTrue(SettingsJobsTest.waitFor(30, () -> receiver.heard.contains("code 0")
                && (int) ReflectionHelpers.getField(weixin, "pendingCount") > 0));
        server.start(PORT);
        assertTrue(SettingsJobsTest.waitFor(30, () -> receiver.heard.lastIndexOf("connected") > receiver.heard.indexOf("code 0")));
        long id = push("push", "{\"receiver_id\":\"retry_receiver\",\"data\":\"back\"}");
        assertTrue(SettingsJobsTest.waitFor(20, () -> receiver.heard.contains("back")));
        long bind = push("wxpush", "{\"type\":\"evt\",\"evt\":\"bind\"}");
        assertTrue(SettingsJobsTest.waitFor(20, () -> "hello".equals(server.push().reply("wxpush", bind))));
        assertEquals("received", server.push().reply("push", id));

        // the push server goes away as a heartbeat is due, a send queued behind it: the send finds
        // the connection closed rather than the freed handle
        PushMessageManager manager = PushMessageManager.getInstance(null);
        Handler handler = ReflectionHelpers.getField(manager, "handler");
        long[] queued = {-1};
        handler.post(() -> {
            handler.post(() -> queued[0] = ReflectionHelpers.getField(manager, "connection"));
            server.stop();
            handler.dispatchMessage(handler.obtainMessage(
                    ReflectionHelpers.getStaticField(PushMessageManager.class, "MSG_SEND_ONLINE_HEART_BEAT")));
        });
        assertTrue(SettingsJobsTest.waitFor(20, () -> queued[0] != -1));
        server.start(PORT);
        assertEquals(0, queued[0]);
    }

    /** Whether the backend reported a message for the receiver as the kind (success, no_receiver). */
    static boolean reported(List<Map<String, Object>> reports, String receiver, String kind) {
        return reports.stream().anyMatch(r -> receiver.equals(r.get("receiver")) && Integer.valueOf(1).equals(r.get(kind)));
    }

    /** Registers a receiver with the backend under the key, as the app's screens register theirs. */
    static Receiver register(String key) {
        Receiver receiver = new Receiver();
        try {
            AlvilinApplication.getBackend().registerPushCallback(key, receiver);
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
        return receiver;
    }

    /**
     * Puts a message on the push server ("push", "wxpush") for each box connected to it, once one
     * is, as the push console or a phone's WeChat does: the message's id.
     */
    static long push(String pushServer, String message) throws IOException {
        for (int i = 0; i < 400; i++) {
            HttpURLConnection send = (HttpURLConnection) new URL(server.getBaseUrl() + "/" + pushServer + "/send").openConnection();
            send.setDoOutput(true);
            send.getOutputStream().write(message.getBytes(StandardCharsets.UTF_8));
            JsonArray ids = JsonParser.parseString(new String(send.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonArray();
            if (ids.size() > 0) {
                return ids.get(0).getAsLong();
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        throw new AssertionError("no box connected to " + pushServer);
    }
}
