package com.alvilin.plugincenter.parsers.plugins.videoplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
public class CntvParserTest {
    private static final String VID = "0123456789abcdef0123456789abcdef";
    private static final String HOST = "http://asp.cntv.lxdns.com";
    private HttpServer server;
    private String requested;
    private int status = 200;
    private CntvParser parser;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requested = ex.getRequestURI().getPath();
            byte[] body = ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=460800\n/asp/hls/450/" + VID
                    + "/450.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=870400\n/asp/hls/850/" + VID + "/850.m3u8\n").getBytes("UTF-8");
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        DnsDomain d = new DnsDomain();
        d.domain = "asp.cntv.lxdns.com";
        d.ips = new ArrayList<String>(Collections.singletonList("127.0.0.1:" + server.getAddress().getPort()));
        DNSPod.getInstance().dnsCacheManager.insertDnsCache(d);
        parser = new CntvParser(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private JSONObject parse(String url, int definition) throws Exception {
        return parser.executeTask(new JSONObject().put("command", "parse_video").put("url", url)
                .put("definition", definition));
    }

    @Test
    public void pageUrlBecomesPlaylistOfChosenDefinition() throws Exception {
        JSONObject out = parse("http://tv.cntv.cn/video/C100/" + VID, 2);
        assertEquals("/asp/hls/main/0303000a/3/default/" + VID + "/main.m3u8", requested);
        assertEquals(HOST + "/asp/hls/850/" + VID + "/850.m3u8", out.getJSONArray("playlist").getString(0));
    }

    @Test
    public void missingDefinitionAndErrors() throws Exception {
        // no 2000 level listed: the highest listed level is built from the pattern and the vid
        assertEquals(HOST + "/asp/hls/850/0303000a/3/default/" + VID + "/850.m3u8",
                parse("http://tv.cntv.cn/video/C100/" + VID, 3).getJSONArray("playlist").getString(0));
        parse("http://tv.cntv.cn/play.html?videoId=abc123&x=1", 1);
        assertEquals("/asp/hls/main/0303000a/3/default/abc123/main.m3u8", requested);
        assertNull(parser.executeTask(new JSONObject().put("command", "parse_tv")));
        status = 404;
        assertNull(parse("http://tv.cntv.cn/video/C100/" + VID, 1));
    }
}
