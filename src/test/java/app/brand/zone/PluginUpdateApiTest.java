package app.brand.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.plugin.PluginManager;
import com.alvilin.plugincenter.service.updater.AbstractUpdater;
import com.alvilin.pluginservice.config.LocalConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginUpdateApiTest {
    private static final String STAMP = "Mon, 02 Jun 2025 08:00:00 GMT";

    @Test
    public void configsAreCachedWithTheirDateAndNotModifiedAnswersReadTheCache() throws Exception {
        final AtomicReference<String> since = new AtomicReference<String>();
        final Semaphore slow = new Semaphore(0);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cfg/", ex -> {
            if (ex.getRequestURI().getPath().endsWith("/slow.json")) {
                slow.acquireUninterruptibly();
            }
            since.set(ex.getRequestHeaders().getFirst("If-Modified-Since"));
            if (ex.getRequestURI().getPath().endsWith("/none.json")) {
                ex.sendResponseHeaders(404, -1);
            } else if (STAMP.equals(since.get())) {
                ex.sendResponseHeaders(304, -1);
            } else {
                byte[] b = ("[\"" + ex.getRequestURI().getPath() + "\"]").getBytes("UTF-8");
                ex.getResponseHeaders().add("Last-Modified", STAMP);
                ex.sendResponseHeaders(200, b.length);
                try (OutputStream os = ex.getResponseBody()) { os.write(b); }
            }
            ex.close();
        });
        server.start();
        String oldUrl = PluginUpdateApi.configUrl;
        PluginUpdateApi.configUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/cfg/";
        final BlockingQueue<String> answers = new ArrayBlockingQueue<String>(4);
        PluginUpdateApi.Callback callback = (type, result) -> answers.add(type + ":" + result);
        PluginUpdateApi api = PluginUpdateApi.getInstance();
        try {
            String[] paths = {"players.json", "parsers.json"};
            for (String path : paths) {
                assertTrue(api.requestUrlWithType(7, path, true, callback));
                assertEquals("7:[\"/cfg/" + path + "\"]", answers.poll(20, TimeUnit.SECONDS));
                assertNull(since.get());
            }
            // the cached copy's date goes back to the server; 304 reads the cache
            assertTrue(api.requestUrlWithType(7, "players.json", true, callback));
            assertEquals("7:[\"/cfg/players.json\"]", answers.poll(20, TimeUnit.SECONDS));
            assertEquals(STAMP, since.get());
            // without the cache flag no date is sent and the full answer comes back
            assertTrue(api.requestUrlWithType(3, "parsers.json", false, callback));
            assertEquals("3:[\"/cfg/parsers.json\"]", answers.poll(20, TimeUnit.SECONDS));
            assertNull(since.get());
            // requestUrl takes 304 as "nothing new"; a missing config gives null too
            assertTrue(api.requestUrl("players.json", callback));
            assertEquals("-1:null", answers.poll(20, TimeUnit.SECONDS));
            assertTrue(api.requestUrl("none.json", callback));
            assertEquals("-1:null", answers.poll(20, TimeUnit.SECONDS));
            // two requestUrl calls in flight each get their own answer
            assertTrue(api.requestUrl("slow.json", (type, result) -> answers.add("slow " + result)));
            assertTrue(api.requestUrl("fast.json", (type, result) -> answers.add("fast " + result)));
            slow.release();
            Set<String> both = new HashSet<String>(Arrays.asList(answers.poll(20, TimeUnit.SECONDS),
                    answers.poll(20, TimeUnit.SECONDS)));
            assertEquals(new HashSet<String>(Arrays.asList("slow [\"/cfg/slow.json\"]",
                    "fast [\"/cfg/fast.json\"]")), both);
        } finally {
            PluginUpdateApi.configUrl = oldUrl;
            server.stop(0);
        }
    }

    @Test
    public void onlineDurationsAndTheLocalUpdateDomainApply() throws Exception {
        int oldUpdate = PluginUpdateApi.updateLoopDuration;
        int oldClean = PluginUpdateApi.cleanLoopDuration;
        LocalConfig oldLocal = PluginManager.localConfig;
        Field loop = AbstractUpdater.class.getDeclaredField("sDurationCheckUpdateLoop");
        loop.setAccessible(true);
        try {
            PluginUpdateApi.updateLoopDuration = 1800000;
            new PluginConfigParser("k", false).parse(
                    "{\"plugin_clean_loop_duration\":\"60000\",\"plugin_update_loop_duration\":\"soon\"}");
            assertEquals(60000, PluginUpdateApi.cleanLoopDuration);
            assertEquals(1800000, PluginUpdateApi.updateLoopDuration);
            new PluginConfigParser("k", false).parse(
                    "{\"plugin_clean_loop_duration\":\"-5\",\"plugin_update_loop_duration\":\"90000\"}");
            assertEquals(60000, PluginUpdateApi.cleanLoopDuration);
            assertEquals(90000, loop.get(null));

            PluginManager.localConfig = new com.google.gson.Gson().fromJson(
                    "{\"update_domain\":\"http://plugins.example/\"}", LocalConfig.class);
            new PluginConfigParser("k", false).parse("not json");
            assertEquals("http://plugins.example/", PluginUpdateApi.configUrl);
            assertEquals("http://plugins.example/a.json", PluginUpdateApi.buildUrl("a.json"));
            assertEquals(90000, loop.get(null));
        } finally {
            PluginManager.localConfig = oldLocal;
            PluginUpdateApi.updateLoopDuration = oldUpdate;
            PluginUpdateApi.cleanLoopDuration = oldClean;
            new PluginConfigParser("k", false).parse(null);
        }
    }
}
