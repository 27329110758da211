package com.alvilin.plugincenter.misc.statistic.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollectorImpTest {
    private HttpServer server;
    private CollectorImp collector;

    @After
    public void tearDown() {
        collector.exit();
        server.stop(0);
    }

    @Test
    public void eventIsPostedToTheCollectDomain() throws Exception {
        final BlockingQueue<String> bodies = new LinkedBlockingQueue<String>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            bodies.add(out.toString("UTF-8"));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        collector = new CollectorImp(RuntimeEnvironment.getApplication());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("online_params", "{\"collect_domain\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/c\"}");
        collector.executeTask("set_online_params", params);

        Map<String, Object> noCid = new HashMap<String, Object>();
        noCid.put("k", 1);
        collector.collectOriginalData(noCid);
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("cid", "play");
        Map<String, Object> inner = new HashMap<String, Object>();
        inner.put("list", Arrays.<Object>asList(1, "two"));
        event.put("info", inner);
        collector.collectOriginalData(event);

        JSONArray sent = new JSONArray(bodies.poll(10, TimeUnit.SECONDS));
        assertEquals(1, sent.length());
        JSONObject one = sent.getJSONObject(0);
        assertEquals("play", one.getString("cid"));
        assertEquals("two", one.getJSONObject("data").getJSONObject("info").getJSONArray("list").getString(1));
        // the event without a cid was never sent
        assertNull(bodies.poll(500, TimeUnit.MILLISECONDS));
    }
}
