package com.alvilin.launcher.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.pay.Product;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import io.socket.client.IO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TvodQrCodeControllerTest {
    private final List<String> shown = Collections.synchronizedList(new ArrayList<String>());

    private final PayQRCodeCallback view = new PayQRCodeCallback() {
        public void showBackground(String imageUrl) { shown.add("background " + imageUrl); }
        public void showQRCode(String url, int reSize) { shown.add("qr " + url); }
        public void showQRCodeError() { shown.add("error"); }
        public void showPrice(Product product, int currentPosition) { shown.add("price " + currentPosition); }
        public void showScanState(String userId) { shown.add("scan " + userId); }
        public void showScanState(int mode) { shown.add("scan mode " + mode); }
        public void setPayNoticeImageView(int mode) { }
    };

    private static void fire(QrCodeSocketController socket, String event, Object... args) {
        socket.socket.listeners(event).get(0).call(args);
    }

    private int errors() {
        return Collections.frequency(new ArrayList<String>(shown), "error");
    }

    private void idle(int seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(20);
    }

    @Test
    public void socketEventsDriveTheQrScreenAndFailuresEndInTheErrorView() throws Exception {
        // a socket server that accepts and never answers: no socket event but those sent here
        final CountDownLatch end = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                end.await();
            } catch (InterruptedException e) {
                // ends with the test
            }
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        TvodQrCodeController controller = new TvodQrCodeController(false, null);
        try {
            controller.setView(view);
            TvodSocketController socket = new TvodSocketController(controller);
            controller.setSocketController(socket);
            socket.socket = IO.socket(url);
            socket.registerErrorListener();
            fire(socket, "getQrCode", new JSONObject("{\"qrCode\":\"http://q.example/1\"}"));
            // an answer without a code shows the error view
            fire(socket, "getQrCode", new JSONObject("{}"));
            fire(socket, "scan");
            idle(0);
            assertEquals("[qr http://q.example/1, error, scan 扫码成功, price 8]", shown.toString());

            // heartbeat: a hello every 2 s; 10 unanswered hellos end in the error view,
            // an answer starts the count again
            controller.sendMessage(QrCodeBaseController.MSG_DOHEARTBEAT, null);
            idle(16);
            fire(socket, "hello", "pong");
            idle(20);
            assertEquals(1, errors());
            idle(2);
            assertEquals(2, errors());
            // the error view closes the socket and stops the heartbeat
            assertTrue(socket.socket.listeners("hello").isEmpty());
            idle(10);
            assertEquals(2, errors());

            // a socket that cannot connect is tried twice more, then the error view shows
            socket.socket = IO.socket(url);
            socket.registerErrorListener();
            fire(socket, "connect_error");
            fire(socket, "connect_error");
            idle(0);
            assertEquals(2, errors());
            fire(socket, "connect_error");
            idle(0);
            assertEquals(3, errors());
            assertEquals(0, socket.reconnectCount);
        } finally {
            controller.destroy3();
            end.countDown();
            server.stop(0);
        }
    }
}
