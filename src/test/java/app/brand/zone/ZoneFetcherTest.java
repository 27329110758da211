package app.brand.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.dramevo.DrameVoDb;
import app.zone.model.ContentItem;
import com.alvilin.base.util.FileUtil;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoneFetcherTest {

    @Test
    @SuppressWarnings("unchecked")
    public void zoneUpdatesRaiseTheStoredEpisodeOfEachProgram() throws Exception {
        final AtomicReference<String> programs = new AtomicReference<String>();
        final AtomicReference<String> batchAsked = new AtomicReference<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] in = new byte[4096];
            int n = ex.getRequestBody().read(in);
            String out;
            if (ex.getRequestURI().getPath().equals("/labels")) {
                out = "{\"items\":[{\"program_id\":\"up1\"},{\"program_id\":\"up2\"}]}";
            } else {
                batchAsked.set(ex.getRequestURI().getQuery() + " " + new String(in, 0, Math.max(n, 0), "UTF-8"));
                out = programs.get();
            }
            byte[] b = out.getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(b); }
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        Field f = UrlParamsModel.class.getDeclaredField("sDefaultParameters");
        f.setAccessible(true);
        if (f.get(null) == null) f.set(null, new Hashtable<String, String>());
        Hashtable<String, String> params = (Hashtable<String, String>) f.get(null);
        params.put("programs_label", host + "/labels");
        params.put("programs_batch", host + "/batch?v=1");
        // online params that an earlier test's server left, in memory and in their file, win over these
        Field online = UrlParamsModel.class.getDeclaredField("sParameters");
        online.setAccessible(true);
        online.set(null, null);
        FileUtil.getInternalFileName(UrlParamsModel.KEY_CACHED_PARAMETERS_FILE).delete();
        DrameVoDb db = DrameVoDb.getInstance();
        try {
            // up2 was followed earlier up to episode 4
            db.saveSubscription(new ContentItem("upzone", "up2", 4, 1));
            programs.set("{\"items\":[{\"_id\":\"up1\",\"cur_episode\":5}],"
                    + "\"cluster_items\":[{\"_id\":\"up2\",\"cur_episode\":3}]}");
            DrameVoApi.getInstance().getZoneInfos(Collections.singletonList("upzone")).toBlocking().lastOrDefault(null);
            assertEquals("v=1&cluster=1 {\"ids\":[\"up1\",\"up2\"]}", batchAsked.get());
            Map<String, ContentItem> subs = db.getSubscriptionsByZone("upzone");
            assertEquals(2, subs.size());
            assertEquals(5, subs.get("up1").getFocus());
            assertEquals(0, subs.get("up1").getPosition());
            // a lower episode count never lowers the stored one
            assertEquals(4, subs.get("up2").getFocus());
            assertEquals(1, subs.get("up2").getPosition());

            programs.set("{\"items\":[{\"_id\":\"up2\",\"cur_episode\":6}]}");
            DrameVoApi.getInstance().getZoneInfos(Collections.singletonList("upzone")).toBlocking().lastOrDefault(null);
            assertEquals(6, db.getSubscriptionsByZone("upzone").get("up2").getFocus());
            assertTrue(db.getSubscriptionsByZone("otherzone").isEmpty());

            // unsubscribing drops the row; no zones, nothing asked
            db.deleteByProgramId("up1");
            assertFalse(db.getSubscriptionsByZone("upzone").containsKey("up1"));
            batchAsked.set(null);
            assertFalse(DrameVoApi.getInstance().getZoneInfos(Arrays.<String>asList()).toBlocking().getIterator().hasNext());
            assertEquals(null, batchAsked.get());
        } finally {
            db.deleteByProgramId("up1");
            db.deleteByProgramId("up2");
            params.remove("programs_label");
            params.remove("programs_batch");
            server.stop(0);
        }
    }
}
