package com.alvilin.critical.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.critical.http.HttpFactory;
import com.alvilin.critical.http.Request;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnlineParamsManagerTest {
    private static final String STAMP = "Tue, 01 Dec 2026 10:00:00 GMT";
    private static final String PARAMS = "[{\"name\":\"http_connection_config\",\"value\":\"{\\\"time_out\\\":5,\\\"max_retry_count\\\":2}\"},"
            + "{\"name\":\"home_tip\",\"value\":\"hello\"},{\"name\":\"bad_json\",\"value\":\"{x\"},"
            + "{\"name\":\"sync_server_params_time\",\"value\":120000},{\"value\":\"no name\"}]";

    private static void waitFor(List<String> list, int size) throws InterruptedException {
        for (int i = 0; i < 200 && list.size() < size; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void paramsAreFetchedParsedVerifiedCachedAndRevalidated() throws Exception {
        ApplicationInfo.init(RuntimeEnvironment.getApplication());
        final List<String> sinceHeaders = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/params", ex -> {
            String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
            byte[] body = PARAMS.getBytes("UTF-8");
            if (since != null) {
                ex.sendResponseHeaders(304, -1);
            } else {
                ex.getResponseHeaders().add("Last-Modified", STAMP);
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
            ex.close();
            sinceHeaders.add(String.valueOf(since));
        });
        server.start();
        try {
            OnlineParamsManager.ONLINE_PARAMETERS_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/params";
            OnlineParamsManager.getOnlineParamsFromServer();
            waitFor(sinceHeaders, 1);
            // the params are in force first, the sync period is read from them after
            for (int i = 0; i < 100 && (!"hello".equals(OnlineParamsLoader.getString("home_tip"))
                    || OnlineParamsManager.SYNC_SERVER_PARAMS_TIME != 120000); i++) {
                Thread.sleep(50);
            }
            assertEquals("hello", OnlineParamsLoader.getString("home_tip"));
            assertEquals(5000, HttpFactory.getTimeOutFromOnlinParams());
            assertEquals(2, new Request().getRetryCount());
            assertEquals("", OnlineParamsLoader.getJson("bad_json"));
            assertEquals("{\"time_out\":5,\"max_retry_count\":2}", OnlineParamsLoader.getJson("http_connection_config"));
            assertEquals(7, OnlineParamsLoader.getInt("home_tip", 7));
            assertEquals(120000, OnlineParamsManager.SYNC_SERVER_PARAMS_TIME);
            assertTrue(FileUtil.getParameterXmlFile().length() > 0);
            assertEquals(STAMP, SystemUtil.getValueFromSharedPreferences(ApplicationInfo.getContext(),
                    "multi_process_list", "alvilin_params"));

            // The next fetch sends the stamp; a 304 keeps the params in force.
            OnlineParamsManager.getOnlineParamsFromServer();
            waitFor(sinceHeaders, 2);
            assertEquals(STAMP, sinceHeaders.get(1));
            Thread.sleep(200);
            assertEquals("hello", OnlineParamsLoader.getString("home_tip"));
        } finally {
            server.stop(0);
        }
    }
}
