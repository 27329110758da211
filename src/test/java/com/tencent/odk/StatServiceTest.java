package com.tencent.odk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.odk.client.iostat.EventDatabase;
import com.tencent.odk.client.report.ExceptionDatabase;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.report.StoredException;
import com.tencent.odk.client.service.report.NetworkMonitor;

import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stub.server.AppServer;
import stub.server.StatsApi;

@RunWith(RobolectricTestRunner.class)
public class StatServiceTest {
    private final AppServer server = new AppServer();
    private int seen;

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the stand-in server to receive an event with this id and returns it. */
    private JsonObject awaitEvent(String id) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            List<JsonElement> events = StatsApi.events();
            for (; seen < events.size(); seen++) {
                JsonObject event = events.get(seen).getAsJsonObject();
                if (event.has("ei") && id.equals(event.get("ei").getAsString())) {
                    return event;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The app reports to the stand-in server (MtaSdkUtils.initMtaParam sets these from the SDK's config). */
    private Context setUp() throws Exception {
        server.start(0);
        String host = "127.0.0.1:" + server.getPort();
        StatConfig.setStatReportHost(host);
        StatConfig.setBossReportHost(host);
        StatConfig.setAppKey("KEY1");
        StatConfig.setInstallChannel("tv");
        StatConfig.setAutoExceptionCaught(false);
        seen = StatsApi.events().size();
        // the SDK's monitor may stand from an earlier test in this JVM, online: it reads this app's network (none)
        Context context = RuntimeEnvironment.getApplication();
        NetworkMonitor.getInstance(context).updateNetworkState(context);
        return context;
    }

    private static void goOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        // the SDK's monitor may stand from an app started earlier in this JVM (its callback went with that app)
        NetworkMonitor.getInstance(context).updateNetworkState(context);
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
        Context context = setUp();
        Properties props = new Properties();
        props.setProperty("vid", "v1");

        // offline: the event is kept in the database (with the SDK's session start, when the SDK
        // starts here and not in an earlier test of this JVM)
        StatService.trackCustomKVEvent(context, "play", props);
        final EventDatabase db = EventDatabase.getInstance(context);
        await(() -> db.getStoredCount() >= 1);
        assertEquals(seen, StatsApi.events().size());

        // online: the stored events are read back from the database and sent, then deleted
        goOnline(context);
        JsonObject stored = awaitEvent("play");
        assertNotNull(stored);
        assertEquals("v1", stored.getAsJsonObject("kv").get("vid").getAsString());
        assertEquals("KEY1", stored.get("ky").getAsString());
        assertEquals("tv", stored.get("ch").getAsString());
        assertEquals(0, stored.get("rst").getAsInt());
        await(() -> db.getStoredCount() == 0);

        // and a new event goes out at once
        StatService.trackCustomEvent(context, "click", "home");
        assertEquals("home", awaitEvent("click").getAsJsonArray("ar").get(0).getAsString());
    }

    @Test
    public void eventsTheServerDidNotTakeAreKeptAndSentLater() throws Exception {
        Context context = setUp();
        goOnline(context);
        final EventDatabase db = EventDatabase.getInstance(context);
        await(() -> db.getStoredCount() == 0);

        // the collector is down: the send fails and the event stays stored
        server.stop();
        StatService.trackCustomEvent(context, "pause", "ad");
        await(() -> db.getStoredCount() == 1);
        Thread.sleep(1500);
        assertEquals(1, db.getStoredCount());

        // back up: the kept event goes out with the next one
        server.start(Integer.parseInt(StatConfig.getStatReportUrl().replaceAll(".*:(\\d+)/.*", "$1")));
        StatService.trackCustomEvent(context, "resume", "ad");
        assertEquals("ad", awaitEvent("pause").getAsJsonArray("ar").get(0).getAsString());
        await(() -> db.getStoredCount() == 0);
    }

    /** An error met offline is kept in the exception store, to be sent once online. */
    @Test
    public void errorsMetOfflineAreKeptToSendLater() throws Exception {
        Context context = setUp();
        ExceptionReportManager.getInstance(context).handleException(new IllegalStateException("no net"), 4011, "offline error");
        final ExceptionDatabase db = ExceptionDatabase.getInstance(context);
        final boolean[] kept = new boolean[1];
        await(() -> {
            StoredException stored = db.getOneStoredException();
            return kept[0] |= stored != null && stored.getContent().contains("offline error");
        });
    }
}
