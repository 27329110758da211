package com.alvilin.critical.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.critical.parser.JsonDataParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestUtilTest {
    public static class Item {
        public String name;
        public int count;
    }

    private HttpServer server;
    private String base;
    private final AtomicInteger itemHits = new AtomicInteger();
    private final AtomicInteger flakyHits = new AtomicInteger();
    private final AtomicReference<String> itemQuery = new AtomicReference<String>();

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    @Before
    public void setUp() throws IOException {
        ApplicationInfo.init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/item", ex -> {
            itemHits.incrementAndGet();
            itemQuery.set(ex.getRequestURI().getQuery());
            ex.getResponseHeaders().add("Last-Modified", "Tue, 01 Dec 2026 10:00:00 GMT");
            ex.getResponseHeaders().add("Cache-Control", "max-age=60");
            answer(ex, 200, "{\"name\":\"news\",\"count\":3}");
        });
        server.createContext("/same", ex -> answer(ex, 304, null));
        server.createContext("/gone", ex -> answer(ex, 404, "none"));
        server.createContext("/flaky", ex -> {
            boolean ok = flakyHits.incrementAndGet() >= 3;
            answer(ex, ok ? 200 : 500, ok ? "[{\"name\":\"a\"},{\"name\":\"b\"},7]" : "busy");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void answersAreParsedCachedAndMappedToStates() {
        Request request = new Request(base + "/item");
        request.addUriParam(new BasicNameValuePair("id", "7"));
        request.setParser(new JsonDataParser(Item.class));
        Response response = HttpRequestUtil.requestConnection(request);
        assertEquals(Response.STATE_SUCCESS, response.getState());
        assertEquals("news", ((Item) response.getResultData()).name);
        assertEquals("id=7", itemQuery.get());
        assertEquals("Tue, 01 Dec 2026 10:00:00 GMT", response.getLastModified());
        assertEquals(60000L, request.getCacheControlTime());

        // Cache-Control max-age keeps the body: the same GET is answered without the server.
        Request again = new Request(base + "/item");
        again.addUriParam(new BasicNameValuePair("id", "7"));
        assertEquals("{\"name\":\"news\",\"count\":3}", HttpRequestUtil.requestConnection(again).getResultData());
        assertEquals(1, itemHits.get());

        assertEquals(Response.STATE_NOT_MODIFIED, HttpRequestUtil.requestConnection(new Request(base + "/same")).getState());
        Response gone = HttpRequestUtil.requestConnection(new Request(base + "/gone"));
        assertEquals(Response.STATE_EXCEPTION, gone.getState());
        assertEquals("404", gone.getExceptionMsg());
    }

    @Test
    public void queuedRequestIsRetriedAndAnsweredOnce() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger calls = new AtomicInteger();
        final AtomicReference<Response> result = new AtomicReference<Response>();
        Request request = new Request(base + "/flaky");
        request.setRetryCount(3);
        request.setRequestType(42);
        request.setParser(new JsonDataParser(Item.class));
        request.setOnRequestListener((req, type, response) -> {
            assertEquals(42, type);
            calls.incrementAndGet();
            result.set(response);
            done.countDown();
        });
        assertTrue(HttpConnectManager.getInstance().doGet(request));
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(3, flakyHits.get());
        assertEquals(1, calls.get());
        assertEquals(Response.STATE_SUCCESS, result.get().getState());
        // An array root gives a list of its objects; the number is dropped.
        assertEquals(2, ((java.util.List<?>) result.get().getResultData()).size());
    }

    @Test
    public void notModifiedKeepsItsStateWhenTheRequestHasAParser() {
        Request request = new Request(base + "/same");
        request.setParser(new JsonDataParser(Item.class));
        assertEquals(Response.STATE_NOT_MODIFIED, HttpRequestUtil.requestConnection(request).getState());
    }

    @Test
    public void unreachableServerIsReportedAsTimeOutWhenTheRequestHasAParser() throws Exception {
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Response> result = new AtomicReference<Response>();
        Request request = new Request("http://127.0.0.1:" + port + "/item");
        request.setRetryCount(1);
        request.setParser(new JsonDataParser(Item.class));
        request.setOnRequestListener((req, type, response) -> {
            result.set(response);
            done.countDown();
        });
        assertTrue(HttpConnectManager.getInstance().doGet(request));
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(Response.STATE_TIME_OUT, result.get().getState());
    }
}
