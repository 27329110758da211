package com.tencent.ktsdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.odk.StatConfig;
import com.tencent.odk.client.service.report.NetworkMonitor;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stub.server.AppServer;
import stub.server.StatsApi;

@RunWith(RobolectricTestRunner.class)
public class MtaReportServiceTest {
    private final AppServer server = new AppServer();

    @After
    public void tearDown() {
        server.stop();
    }

    private static JsonObject awaitEvent(String id, int from) throws InterruptedException {
        return awaitEvent(id, from, 200);
    }

    private static JsonObject awaitEvent(String id, int from, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            List<JsonElement> events = StatsApi.events();
            for (int n = from; n < events.size(); n++) {
                JsonObject event = events.get(n).getAsJsonObject();
                if (event.has("ei") && id.equals(event.get("ei").getAsString())) {
                    return event;
                }
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void launcherBoxReportsItsUseTimeAndItsBroadcastOpensTheStatisticsLog() throws Exception {
        server.start(0);
        String host = "127.0.0.1:" + server.getPort();
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        NetworkMonitor.getInstance(context).updateNetworkState(context);
        context.getSharedPreferences("commoncfgmanager", Context.MODE_PRIVATE).edit().putString("player_sdk_config",
                "{\"player_host_config\":{\"mta_host\":\"" + host + "\"}}").commit();
        // a launcher box that got its GUID earlier; the SDK starts as the app starts it
        MtaSdkUtils.setStringForKey(context, "box_guid", "box-guid-1");
        assertTrue(UniSDKShell.init(context, "pt", "SNM", "channel", "LAUNCHER", "key", null));
        StatConfig.setStatReportHost(host);
        // the SDK's own start notes the box's start time (once the SDK has its GUID); then the box was used ten minutes
        SharedPreferences prefs = context.getSharedPreferences("mta_sdk_pref", Context.MODE_PRIVATE);
        for (int i = 0; i < 50 && prefs.getLong("box_start_time", 0) == 0; i++) {
            Thread.sleep(100);
        }
        prefs.edit().putLong("box_start_time", 1000).putLong("box_end_time", 1600).commit();
        int seen = StatsApi.events().size();

        ServiceController<MtaReportService> service = Robolectric.buildService(MtaReportService.class).create()
                .startCommand(0, 1);
        assertNotNull(MtaReportService.getInstance());
        JsonObject useTime = awaitEvent("unisdk_auto_tv_use_time", seen);
        assertNotNull(useTime);
        assertEquals("600", useTime.getAsJsonObject("kv").get("usetime").getAsString());
        // the next use is counted from now
        assertTrue(prefs.getLong("box_start_time", 0) > 1600);
        assertEquals(prefs.getLong("box_start_time", 0), prefs.getLong("box_end_time", -1));
        assertNotNull(awaitEvent("unisdk_auto_launcher_action_cool_start", seen));

        // the broadcast that opens the statistics log; a box's screen switching off is noted
        StatConfig.setDebugEnable(false);
        context.sendBroadcast(new Intent("com.tencent.ktsdk.report.OPEN_MTA_LOG"));
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertTrue(StatConfig.isDebugEnable());
        assertFalse(service.get().isScreenOn());

        service.destroy();
        assertNull(MtaReportService.getInstance());

        // started again at once: no use time to report, the cold start is reported again
        seen = StatsApi.events().size();
        service = Robolectric.buildService(MtaReportService.class).create().startCommand(0, 2);
        assertNotNull(awaitEvent("unisdk_auto_launcher_action_cool_start", seen));
        Thread.sleep(500);
        assertNull(awaitEvent("unisdk_auto_tv_use_time", seen, 1));
        service.destroy();
    }
}
