package com.alvilin.plugincenter.filter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alvilin.plugincenter.filter.AbstractUrlFilter;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdFilterTest {
    private HttpServer server;
    private String host;
    private final AtomicInteger requests = new AtomicInteger();
    private final BlockingQueue<Object[]> results = new ArrayBlockingQueue<Object[]>(4);

    private static String playlist(int segments, boolean end) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        for (int i = 0; i < segments; i++) {
            sb.append("#EXTINF:10.0,\ns").append(i).append(".ts\n");
        }
        return sb.append(end ? "#EXT-X-ENDLIST\n" : "").toString();
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests.incrementAndGet();
            String p = ex.getRequestURI().getPath();
            byte[] b = p.startsWith("/ad") ? playlist(3, true).getBytes()
                    : p.startsWith("/feature") ? playlist(12, false).getBytes()
                    : p.startsWith("/master") ? "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nhd.m3u8\n".getBytes()
                    : p.startsWith("/big") ? new byte[1200 * 1024] : "<html>".getBytes();
            ex.sendResponseHeaders(p.startsWith("/fail") ? 500 : 200, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private AbstractUrlFilter filter(long duration, String... flags) throws Exception {
        AbstractUrlFilter f = new AdFilter(RuntimeEnvironment.getApplication());
        f.setOnFilterListener((url, ok) -> results.add(new Object[] {url, ok}));
        f.setJsonExtra("source", new JSONObject().put("duration", duration).put("qq_vid", "v1"));
        for (String flag : flags) {
            f.setBooleanExtra(flag, true);
        }
        return f;
    }

    private Object check(AbstractUrlFilter f, String url) throws Exception {
        f.checkUrl(url);
        Object[] r = results.poll(10, TimeUnit.SECONDS);
        assertEquals(url, r[0]);
        return r[1];
    }

    @Test
    public void adsAreToldFromTheFeature() throws Exception {
        AbstractUrlFilter f = filter(1800);
        assertEquals(false, check(f, host + "/ad.m3u8"));
        assertEquals(true, check(f, host + "/feature.m3u8"));
        // the source's own video id passes without a request
        assertEquals(true, check(f, host + "/x/v1.m3u8"));
        assertEquals(2, requests.get());
    }

    @Test
    public void masterPlaylistOfAProgramPasses() throws Exception {
        assertEquals(true, check(filter(1800), host + "/master.m3u8"));
    }

    @Test
    public void filterRules() throws Exception {
        AbstractUrlFilter live = filter(0, "live_program");
        assertEquals(false, check(live, host + "/ad.m3u8"));
        assertEquals(true, check(live, host + "/feature.m3u8"));
        assertEquals(false, check(live, host + "/big"));
        assertEquals(false, check(filter(0, "carousel"), host + "/ad.m3u8"));
        AbstractUrlFilter vod = filter(900);
        assertEquals(false, check(vod, host + "/page.html"));
        assertEquals(false, check(vod, host + "/big"));
        // failures let the url through
        assertEquals(true, check(vod, host + "/fail.m3u8"));
        assertEquals(true, check(vod, "http://127.0.0.1:1/none.m3u8"));
        // short videos, empty urls and filters without a source are not checked
        requests.set(0);
        assertEquals(true, check(filter(60), host + "/ad.m3u8"));
        assertEquals(true, check(vod, ""));
        AbstractUrlFilter bare = new AdFilter(RuntimeEnvironment.getApplication());
        bare.setOnFilterListener((url, ok) -> results.add(new Object[] {url, ok}));
        assertEquals(true, check(bare, host + "/ad.m3u8"));
        assertEquals(0, requests.get());
        assertNull(results.poll());
    }
}
