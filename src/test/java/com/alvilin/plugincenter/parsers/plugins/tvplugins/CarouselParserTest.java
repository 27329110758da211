package com.alvilin.plugincenter.parsers.plugins.tvplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.plugincenter.carousel.entity.Program;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CarouselParserTest {
    private HttpServer server;
    private String host;
    private CarouselParser parser;
    private Object savedParams;
    private Object savedOnlineParams;

    private static JSONObject program(String title, long start, long duration, String source) throws Exception {
        return new JSONObject().put("site", "open.qq.com").put("timestamp", start).put("duration", duration)
                .put("title", title).put("source", source);
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        long now = System.currentTimeMillis() / 1000;
        final String bill = new JSONObject().put("data", new JSONArray()
                .put(program("News", now - 60, 600, host + "/p1.m3u8"))
                .put(program("Film", now + 540, 600, host + "/p2.m3u8"))).toString();
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
        for (int i = 1; i <= 12; i++) {
            m3u8.append("#EXTINF:10.0,\nseg").append(i).append(".ts\n");
        }
        final String playlist = m3u8.toString();
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String body = path.endsWith("/100") ? bill : path.endsWith(".m3u8") ? playlist : null;
            if (body == null || "HEAD".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(body == null ? 404 : 200, -1);
            } else {
                send(ex, 200, body);
            }
            ex.close();
        });
        server.start();
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("channel", host + "/v1/channels/");
        Field f = UrlParamsModel.class.getDeclaredField("sDefaultParameters");
        f.setAccessible(true);
        savedParams = f.get(null);
        f.set(null, params);
        // URL parameters a start before this test fetched (a "channel" of their own) would win
        Field online = UrlParamsModel.class.getDeclaredField("sParameters");
        online.setAccessible(true);
        savedOnlineParams = online.get(null);
        online.set(null, null);
        parser = new CarouselParser(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        parser.executeTask(new JSONObject().put("command", "release"));
        server.stop(0);
        Field f = UrlParamsModel.class.getDeclaredField("sDefaultParameters");
        f.setAccessible(true);
        f.set(null, savedParams);
        Field online = UrlParamsModel.class.getDeclaredField("sParameters");
        online.setAccessible(true);
        online.set(null, savedOnlineParams);
    }

    private JSONObject run(String command, String url) throws Exception {
        return parser.executeTask(new JSONObject().put("command", command).put("url", url));
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    @Test
    public void channelPlaysAsLocalPlaylistWithProgrammeGuide() throws Exception {
        List<Map<String, Object>> events = new CopyOnWriteArrayList<Map<String, Object>>();
        parser.setBridgeCallback(events::add);
        String playUrl = run("parse_tv", "carousel://carousel/100").getString("playUrl");
        assertTrue(playUrl, playUrl.startsWith("http://127.0.0.1:"));
        String table = get(playUrl);
        assertTrue(table, table.startsWith("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-MEDIA-SEQUENCE:0\n"));
        // a minute into "News": the first six 10 s segments are over
        assertFalse(table.contains("/seg6.ts"));
        assertTrue(table.contains("#EXTINF:10.0,\n" + host + "/seg7.ts\n"));
        JSONObject epg = run("get_epg", "carousel://carousel/100");
        assertTrue(epg.getString("current_program").endsWith(" News"));
        assertTrue(epg.getString("next_program").endsWith(" Film"));
        assertEquals(10.0, epg.getDouble("progress"), 0.5);
        assertEquals("get_epg", events.get(0).get("message_type"));
        assertTrue(((JSONObject) events.get(0).get("program_epg")).getString("current_program").endsWith(" News"));
        run("release", null);
        assertFalse(run("get_epg", "carousel://carousel/100").has("current_program"));
    }

    private static void send(HttpExchange ex, int code, String body) throws java.io.IOException {
        byte[] b = body.getBytes("UTF-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** The table's media sequence once it reaches at least min, or as it is after a minute and a half of play. */
    private static int sequence(String playUrl, int min) throws Exception {
        int sequence = -1;
        for (int i = 0; i < 90 && sequence < min; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
            Matcher m = Pattern.compile("#EXT-X-MEDIA-SEQUENCE:(\\d+)").matcher(get(playUrl));
            sequence = m.find() ? Integer.parseInt(m.group(1)) : -1;
        }
        return sequence;
    }

    @Test
    public void windowSlidesOnWhenTheNextProgramArrivesAsTheLastSegmentEnds() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        final String bill = new JSONObject().put("data", new JSONArray()
                .put(program("Ended", now - 60, 600, host + "/short/ended.m3u8"))
                .put(program("Film", now + 540, 600, host + "/short/film.m3u8"))
                .put(program("Sport", now + 1140, 600, host + "/short/sport.m3u8"))).toString();
        final AtomicBoolean sportUp = new AtomicBoolean();
        server.createContext("/v1/channels/200", ex -> send(ex, 200, bill));
        server.createContext("/short/", ex -> {
            String path = ex.getRequestURI().getPath();
            // "Ended" has one segment, over before now; "Sport" has no playlist until sportUp
            int n = path.endsWith("/ended.m3u8") ? 1 : path.endsWith("/film.m3u8") || sportUp.get() ? 3 : 0;
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
            for (int i = 1; i <= n; i++) {
                m3u8.append("#EXTINF:10.0,\n").append(path, 7, path.length() - 5).append(i).append(".ts\n");
            }
            send(ex, n == 0 ? 404 : 200, m3u8.toString());
        });
        String playUrl = run("parse_tv", "carousel://carousel/200").getString("playUrl");
        assertTrue(get(playUrl).contains("/film1.ts"));
        // two film segments played out while the next program's playlist can't be had
        assertEquals(2, sequence(playUrl, 2));
        sportUp.set(true);
        // it comes as the film's last segment ends: the window slides on through it
        assertEquals(4, sequence(playUrl, 4));
        assertTrue(get(playUrl).contains("/sport2.ts"));
    }

    @Test
    public void missingBillsAndProgramRules() throws Exception {
        assertEquals("error", run("parse_tv", "carousel://carousel/404").getString("playUrl"));
        assertNull(run("unknown", "carousel://carousel/100"));
        // timestamp and duration come in seconds; a program needs site, start and a source or ids
        Program p = Program.createProgramFromJSONObject(program("T", 100, 30, "").put("qq_cid", "c").put("qq_vid", "v"));
        assertEquals(100000, p.mStartTime);
        assertEquals(30000, p.mDuration);
        assertNull(Program.createProgramFromJSONObject(program("T", 100, 30, "").put("qq_cid", "c")));
        assertNull(Program.createProgramFromJSONObject(program("T", 0, 30, "s")));
        assertNull(Program.createProgramFromJSONObject(program("T", 100, 30, "s").put("site", "")));
        p.mPlayedTime = 7500;
        assertEquals(25.0f, p.getProgress(), 0.01f);
        p.mPlayedTime = 60000;
        assertEquals(100.0f, p.getProgress(), 0.01f);
    }
}
