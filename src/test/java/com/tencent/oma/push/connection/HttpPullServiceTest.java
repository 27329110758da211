package com.tencent.oma.push.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tencent.oma.push.IMessage;
import com.tencent.oma.push.MessageListener;
import com.tencent.oma.push.WakeLock;
import com.tencent.oma.push.message.PushRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HttpPullServiceTest {

    @Test
    public void pulledMessagesReachTheListenerAndRepeatedFailuresClose() throws Exception {
        final String[] bodies = {
                "{\"code\":0,\"flag\":1,\"seq\":7,\"msg\":\"hello\"}",
                "{\"code\":3,\"msg\":\"refused\"}",
                "{\"code\":0,\"seq\":8}",
                "not json"};
        final AtomicInteger call = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/push/conn", exchange -> {
            int n = call.getAndIncrement();
            byte[] out = (n < bodies.length ? bodies[n] : "down").getBytes("UTF-8");
            exchange.sendResponseHeaders(n < bodies.length ? 200 : 500, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        final LinkedBlockingQueue<IMessage> got = new LinkedBlockingQueue<IMessage>();
        final CountDownLatch closed = new CountDownLatch(1);
        MessageListener listener = new MessageListener() {
            public void onReceive(List<IMessage> messages) {
                got.addAll(messages);
            }

            public void onConnect(int code, String message) {
            }

            public void onRegister(int code, String message) {
            }
        };
        HttpPullService pull = new HttpPullService("http://127.0.0.1:" + server.getAddress().getPort()
                + "/push/conn?bid=1", 20, listener, closed::countDown);
        WakeLock.initWakeLock(RuntimeEnvironment.getApplication());
        try {
            pull.startService();
            // only a code-0 reply with a message is delivered; three failed pulls in a row close
            assertTrue(closed.await(10, TimeUnit.SECONDS));
            PushRequest r = (PushRequest) got.poll();
            assertEquals("hello", r.getPushMsg());
            assertEquals(7, r.getSeq());
            assertEquals(1, r.getFlag());
            assertEquals(0, got.size());
            assertEquals(bodies.length + 3, call.get());
        } finally {
            pull.stopService();
            server.stop(0);
        }
    }
}
