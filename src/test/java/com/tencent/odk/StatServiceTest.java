package com.tencent.odk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;
import com.tencent.odk.client.iostat.EventDatabase;
import com.tencent.odk.client.utils.GzipUtils;
import com.tencent.odk.client.utils.Rc4Cipher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Properties;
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
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StatServiceTest {
    private HttpServer server;
    private final BlockingQueue<JSONArray> batches = new LinkedBlockingQueue<JSONArray>();

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Waits for a batch holding an event with this id and returns it. */
    private JSONObject awaitEvent(String id) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            JSONArray batch = batches.poll(1, TimeUnit.SECONDS);
            for (int i = 0; batch != null && i < batch.length(); i++) {
                if (id.equals(batch.getJSONObject(i).optString("ei"))) {
                    return batch.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    @Test
    public void eventsAreStoredOfflineAndSentOnline() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            byte[] answer = "{}".getBytes();
            if (ex.getRequestURI().getPath().endsWith("/mkvcollect")) {
                try {
                    batches.add(new JSONArray(new String(GzipUtils.decompress(Rc4Cipher.decryptRc4(body.toByteArray())))));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                answer = Rc4Cipher.decryptRc4("{\"ret\":0}".getBytes());
            }
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        String host = "127.0.0.1:" + server.getAddress().getPort();
        Context context = RuntimeEnvironment.getApplication();
        // as the app sets it up (MtaSdkUtils.initMtaParam)
        StatConfig.setStatReportHost(host);
        StatConfig.setBossReportHost(host);
        StatConfig.setAppKey("KEY1");
        StatConfig.setInstallChannel("tv");
        StatConfig.setAutoExceptionCaught(false);
        Properties props = new Properties();
        props.setProperty("vid", "v1");

        // offline: the event is kept in the database
        StatService.trackCustomKVEvent(context, "play", props);
        final EventDatabase db = EventDatabase.getInstance(context);
        await(() -> db.getStoredCount() >= 2);
        assertTrue(batches.isEmpty());

        // online: the stored events are read back from the database and sent, then deleted
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        JSONObject stored = awaitEvent("play");
        assertNotNull(stored);
        assertEquals("v1", stored.getJSONObject("kv").getString("vid"));
        assertEquals("KEY1", stored.getString("ky"));
        assertEquals("tv", stored.getString("ch"));
        assertEquals(0, stored.getInt("rst"));
        await(() -> db.getStoredCount() == 0);

        // and a new event goes out at once
        StatService.trackCustomEvent(context, "click", "home");
        assertEquals("home", awaitEvent("click").getJSONArray("ar").getString(0));
    }
}
