package app.brand.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.zone.model.ItemList;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrameVoApiTest {
    private final AtomicInteger status = new AtomicInteger(200);
    private final AtomicInteger delayMs = new AtomicInteger();
    private final AtomicReference<String> body = new AtomicReference<String>();
    private final AtomicReference<String> asked = new AtomicReference<String>();
    private HttpServer server;
    private Hashtable<String, String> params;
    private Hashtable<String, String> saved;
    private DrameVoApi api;

    @Before @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] in = new byte[4096];
            int n = ex.getRequestBody().read(in);
            asked.set("POST".equals(ex.getRequestMethod()) ? ex.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(in, 0, Math.max(n, 0), "UTF-8") : ex.getRequestURI().getQuery());
            try { Thread.sleep(delayMs.get()); } catch (InterruptedException ignored) { }
            byte[] out = status.get() == 200 ? body.get().getBytes("UTF-8") : new byte[0];
            ex.sendResponseHeaders(status.get(), out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        Field f = UrlParamsModel.class.getDeclaredField("sDefaultParameters");
        f.setAccessible(true);
        if (f.get(null) == null) f.set(null, new Hashtable<String, String>());
        params = (Hashtable<String, String>) f.get(null);
        saved = new Hashtable<String, String>(params);
        params.put("programs_label", host + "/labels");
        params.put("check_sub_zone", host + "/sub_zones");
        // online params that an earlier test's server left, in memory and in their file, win over these
        Field online = UrlParamsModel.class.getDeclaredField("sParameters");
        online.setAccessible(true);
        online.set(null, null);
        FileUtil.getInternalFileName(UrlParamsModel.KEY_CACHED_PARAMETERS_FILE).delete();
        (api = DrameVoApi.getInstance()).labelList = null;
    }

    @After
    public void tearDown() {
        params.remove("programs_label");
        params.remove("check_sub_zone");
        params.putAll(saved);
        api.labelList = null;
        server.stop(0);
    }

    @Test
    public void zoneLabelsComeFromTheServerAreStoredAndServeWhenItFailsOrIsSlow() throws Exception {
        // labels an earlier run stored for another zone
        try (OutputStream os = api.context.openFileOutput("zoneLabelLists.json", 0)) {
            os.write("{\"old\":{\"items\":[{\"program_id\":\"o1\"}]}}".getBytes("UTF-8"));
        }
        body.set("{\"items\":[{\"program_id\":\"p1\",\"title\":\"First\"},7,{\"program_id\":\"p2\"}]}");
        ItemList labels = api.getZoneLabels("z1", 5000).toBlocking().first();
        assertEquals("category_id=z1", asked.get());
        assertEquals(2, labels.items.size());
        assertEquals("p2", labels.items.get(1).programId);
        // stored under the zone id, beside the other zones
        JSONObject stored = new JSONObject(StringUtil.getStringFromFile(api.context, "zoneLabelLists.json"));
        assertEquals("o1", stored.getJSONObject("old").getJSONArray("items").getJSONObject(0).getString("program_id"));
        assertEquals("p2", stored.getJSONObject("z1").getJSONArray("items").getJSONObject(2).getString("program_id"));

        // read back from the file (as after a restart) when the server fails
        api.labelList = null;
        status.set(404);
        assertEquals("p1", api.getZoneLabels("z1", 5000).toBlocking().first().items.get(0).programId);
        try {
            api.getZoneLabels("z2", 5000).toBlocking().first();
            fail();
        } catch (RuntimeException e) {
            assertEquals("Can't get local labels.", e.getMessage());
        }
        // a server slower than the caller's time-out: the stored labels
        status.set(200);
        body.set("{\"items\":[{\"program_id\":\"late\"}]}");
        delayMs.set(3000);
        long start = System.currentTimeMillis();
        assertEquals("p1", api.getZoneLabels("z1", 300).toBlocking().first().items.get(0).programId);
        assertTrue(System.currentTimeMillis() - start < 2500);
    }

    @Test
    public void zoneInfoIsPostedCachedAndReadBackWhenTheServerFails() {
        body.set("[{\"category_id\":\"c0\",\"title\":\"Other\"},{\"category_id\":\"c1\",\"title\":\"Drama\",\"icon\":\"i.png\"}]");
        app.zone.model.ProgramInfo info = api.loadZoneInfo("c1").toBlocking().first();
        assertEquals("application/json {\"zone_ids\":[\"c1\"]}", asked.get());
        assertEquals("i.png", info.getIcon());

        status.set(404);
        assertEquals("Drama", api.loadZoneInfo("c1").toBlocking().first().getTitle());
        assertEquals("Other", api.findZoneInfo("c0").getTitle());

        // a zone the server does not list: an empty info, never null
        status.set(200);
        body.set("[]");
        assertNull(api.loadZoneInfo("c9").toBlocking().first().getTitle());
    }

    @Test
    public void zoneInfoFallsBackWhenTheServerFailsAndNothingIsCached() {
        // first launch offline: no stored entry for the zone, so the empty info, never an error
        status.set(404);
        assertNull(api.loadZoneInfo("c7").toBlocking().first().getTitle());
    }
}
