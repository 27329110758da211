package com.alvilin.media.tencent.player.tvplayer.carousel.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.plugincenter.carousel.entity.PlayBill;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayBillFactoryTest {
    private static final String STAMP = "Mon, 02 Jun 2025 08:00:00 GMT";

    @Test
    @SuppressWarnings("unchecked")
    public void billIsFetchedCachedWithItsDateAndReusedWhenUnchangedOrUnusable() throws Exception {
        final AtomicReference<String> body = new AtomicReference<String>();
        final AtomicReference<String> since = new AtomicReference<String>();
        final AtomicInteger hits = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/epg/", ex -> {
            hits.incrementAndGet();
            since.set(ex.getRequestHeaders().getFirst("If-Modified-Since"));
            if (!ex.getRequestURI().getPath().equals("/epg/42")) {
                ex.sendResponseHeaders(404, -1);
            } else if (STAMP.equals(since.get()) && body.get() == null) {
                ex.sendResponseHeaders(304, -1);
            } else {
                byte[] b = body.get().getBytes("UTF-8");
                ex.getResponseHeaders().add("Last-Modified", STAMP);
                ex.sendResponseHeaders(200, b.length);
                try (OutputStream os = ex.getResponseBody()) { os.write(b); }
            }
            ex.close();
        });
        server.start();
        Field f = UrlParamsModel.class.getDeclaredField("sDefaultParameters");
        f.setAccessible(true);
        if (f.get(null) == null) f.set(null, new Hashtable<String, String>());
        Hashtable<String, String> params = (Hashtable<String, String>) f.get(null);
        String oldChannel = params.put("channel", "http://127.0.0.1:" + server.getAddress().getPort() + "/epg");
        Context context = RuntimeEnvironment.getApplication();
        File cached = new File(context.getDir("carousel", Context.MODE_PRIVATE), "42");
        cached.delete();
        try {
            // seconds in the feed; entries without a site or a source are dropped; sorted by start
            String bill = "{\"data\":[{\"site\":\"qq\",\"source\":\"s2\",\"timestamp\":2000,\"duration\":60,\"title\":\"Late\"},"
                    + "{\"site\":\"\",\"source\":\"s3\",\"timestamp\":1500,\"duration\":60},"
                    + "{\"site\":\"qq\",\"qq_cid\":\"c\",\"qq_vid\":\"v\",\"timestamp\":1000,\"duration\":60,\"title\":\"Early\"}]}";
            body.set(bill);
            PlayBill fetched = PlayBillFactory.getPlayBillByChannelId(context, "42");
            assertNull(since.get());
            assertEquals("42", fetched.mChannelId);
            assertEquals(2, fetched.mPrograms.size());
            assertEquals("Early", fetched.mPrograms.get(0).mTitle);
            assertEquals(2000000L, fetched.mPrograms.get(1).mStartTime);
            assertEquals(bill, new String(Files.readAllBytes(cached.toPath()), "UTF-8"));

            // the cached copy carries the server's date, sent back on the next request: 304 reads the file
            body.set(null);
            PlayBill unchanged = PlayBillFactory.getPlayBillByChannelId(context, "42");
            assertEquals(STAMP, since.get());
            assertEquals("Late", unchanged.mPrograms.get(1).mTitle);

            // a bill with no usable program leaves the cached copy in place
            body.set("{\"data\":[{\"title\":\"no site\",\"timestamp\":5}]}");
            assertEquals("Early", PlayBillFactory.getPlayBillByChannelId(context, "42").mPrograms.get(0).mTitle);
            assertEquals(bill, new String(Files.readAllBytes(cached.toPath()), "UTF-8"));

            // unknown channel without a cached bill; empty id asks nothing
            assertNull(PlayBillFactory.getPlayBillByChannelId(context, "7"));
            int asked = hits.get();
            assertNull(PlayBillFactory.getPlayBillByChannelId(context, ""));
            assertEquals(asked, hits.get());
        } finally {
            if (oldChannel == null) params.remove("channel"); else params.put("channel", oldChannel);
            cached.delete();
            server.stop(0);
        }
    }
}
