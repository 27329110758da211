package com.alvilin.p2pcenter.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveTvProxyUrlParserTest {
    private HttpServer server;
    private String host;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = ("body of " + path).getBytes("UTF-8");
            if (path.endsWith("/cctv1")) {
                ex.getResponseHeaders().add("Location", "http://cdn.example/cctv1/live.m3u8");
                ex.sendResponseHeaders(302, -1);
            } else if (path.endsWith("/banned")) {
                ex.getResponseHeaders().add("Location", "http://v.youku.com/x.m3u8");
                ex.sendResponseHeaders(302, -1);
            } else {
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(body);
                }
            }
            ex.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String parse(String url) throws Exception {
        return new LiveTvProxyUrlParser().parseProxyUrl(new JSONObject().put("url", url)
                .put("access_token", "tk").put("context", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void liveAddressIsResolvedToItsStream() throws Exception {
        assertEquals("http://cdn.example/cctv1/live.m3u8", parse(host + "/52itv/cctv1"));
        JSONObject out = new LiveTvProxyUrlParser().parse(new JSONObject().put("url", host + "/52itv/cctv1"));
        assertEquals("http://cdn.example/cctv1/live.m3u8", out.getString("playUrl"));
    }

    @Test
    public void routingAndFallbacks() throws Exception {
        // p2p schemes are not this parser's
        assertNull(parse("TOGICP2P://x"));
        assertNull(parse("letv0://x"));
        assertNull(parse("pplive://1/2"));
        assertNull(parse(""));
        assertNull(new LiveTvProxyUrlParser().parseProxyUrl(null));
        // an address without a redirect plays as it is
        assertEquals(host + "/52itv/other", parse(host + "/52itv/other"));
        // unknown addresses and channels fall back to the address with the token
        assertEquals("http://a.example/x?id=1&access_token=tk", parse("http://a.example/x?id=1"));
        assertEquals("http://live.vendor.example/live/imgo_tv/c1/p/7?access_token=tk",
                parse("http://live.vendor.example/live/imgo_tv/c1/p/7"));
        // a redirect to a banned host or a malformed vendor address is an error
        assertEquals("error", parse(host + "/52itv/banned"));
        assertEquals("error", parse("http://live.vendor.example/live"));
    }

    @Test
    public void ioHelpers() throws Exception {
        assertEquals("body of /a", LiveTvProxyUrlParser.IO.curl(host + "/a", "-A", "ua", "-H", "X-K: v"));
        assertEquals("body of /b", LiveTvProxyUrlParser.IO.slurp(host + "/b"));
        File f = File.createTempFile("iocp", ".txt");
        LiveTvProxyUrlParser.IO.cpAsync(host + "/c", f.getPath()).get();
        assertEquals("body of /c", LiveTvProxyUrlParser.IO.slurp(f.getPath()));
        assertEquals("a%2Fb+c", LiveTvProxyUrlParser.IO.urlencode("a/b c"));
        assertEquals("a/b c", LiveTvProxyUrlParser.IO.urldecode("a%2Fb+c"));
    }
}
