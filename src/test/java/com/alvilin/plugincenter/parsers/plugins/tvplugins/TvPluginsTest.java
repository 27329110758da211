package com.alvilin.plugincenter.parsers.plugins.tvplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import com.alvilin.livetv.service.ILiveService;
import com.alvilin.util.dnscache.DNSPod;
import com.alvilin.util.dnscache.model.DnsDomain;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TvPluginsTest {
    private HttpServer server;
    private String lastQuery;
    private int status = 200;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            lastQuery = ex.getRequestURI().getRawQuery();
            byte[] body = "http://live11.cztv.tv/cctv1/sd/live.m3u8?k=1".getBytes("UTF-8");
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        // the app's DNS cache sends the parser's fixed host to this server
        DnsDomain d = new DnsDomain();
        d.domain = "www.cztv.tv";
        d.ips = new ArrayList<String>(Collections.singletonList("127.0.0.1:" + server.getAddress().getPort()));
        DNSPod.getInstance().dnsCacheManager.insertDnsCache(d);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static JSONObject task(String command, String url) throws Exception {
        return new JSONObject().put("command", command).put("url", url);
    }

    @Test
    public void changZhouTurnsChannelUrlIntoPlayUrl() throws Exception {
        ChangZhouParser parser = new ChangZhouParser(RuntimeEnvironment.getApplication());
        JSONObject out = parser.executeTask(task("parse_tv", "http://live.vendor.example/live/changzhou/cctv1"));
        assertEquals("http://live11.cztv.tv/cctv1/sd/live.m3u8?k=1", out.getString("playUrl"));
        assertTrue(lastQuery.contains("url=http%3A%2F%2Flive11%2Ecztv%2Etv%2Fcctv1%2Fsd%2Flive%2Em3u8"));
    }

    @Test
    public void changZhouErrors() throws Exception {
        ChangZhouParser parser = new ChangZhouParser(RuntimeEnvironment.getApplication());
        assertFalse(parser.executeTask(task("parse_tv", "http://short/url")).has("playUrl"));
        assertFalse(parser.executeTask(task("get_epg", "http://live.vendor.example/live/changzhou/c1")).has("playUrl"));
        status = 404;
        assertEquals("error", parser.executeTask(task("parse_tv", "http://live.vendor.example/live/changzhou/c1")).getString("playUrl"));
    }

    @Test
    public void letvParserForwardsTaskToLiveService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Bundle[] seen = new Bundle[1];
        ILiveService.Stub service = new ILiveService.Stub() {
            @Override
            public Bundle execteTask(Bundle in) {
                seen[0] = in;
                Bundle out = new Bundle();
                out.putString("playUrl", "http://cde.local/play?id=" + in.getString("url"));
                return out;
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, "LiveService"), service);
        LetvIpad8Parser parser = new LetvIpad8Parser(app);
        // before the service is connected a parse gives null
        assertNull(parser.executeTask(task("parse_tv", "letv")));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject in = task("parse_tv", "cctv5").put("definition", 3);
        JSONObject out = parser.executeTask(in);
        assertEquals("http://cde.local/play?id=cctv5", out.getString("playUrl"));
        // only string values cross to the service
        assertFalse(seen[0].containsKey("definition"));
    }
}
