package com.alvilin.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.media.tencent.TencentMedia;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.ktsdk.main.shellmodule.ModuleEntityFactory;
import com.tencent.ktsdk.report.MtaSdkUtils;
import com.tencent.odk.client.service.report.NetworkMonitor;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StatsApi;

/** The app's start starts the TV SDK: its reports reach the statistics collector and the projection receiver runs. */
public class TencentSdkStartTest extends StartApp {

    /** The SDK's start happens once a process; this test starts it as a new process would. */
    static void newProcess() throws ReflectiveOperationException {
        Field state = TencentMedia.class.getDeclaredField("sState");
        state.setAccessible(true);
        state.setInt(null, 0);
        Field modules = ModuleEntityFactory.class.getDeclaredField("sModules");
        modules.setAccessible(true);
        ((Map<?, ?>) modules.get(null)).clear();
    }

    /** The event with this id from this box (events an earlier start of this JVM kept may go out too). */
    static JsonObject awaitEvent(String id, String guid, int from) {
        for (int i = 0; i < 200; i++) {
            List<JsonElement> events = StatsApi.events();
            for (int n = from; n < events.size(); n++) {
                JsonObject event = events.get(n).getAsJsonObject();
                if (event.has("ei") && id.equals(event.get("ei").getAsString())
                        && guid.equals(event.getAsJsonObject("kv").get("guid").getAsString())) {
                    return event;
                }
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    @Test
    @Override
    public void start() throws IOException {
        tvBox();
        Application app = RuntimeEnvironment.getApplication();
        // the wired network names its type, as a box's does (the host's network info has no name)
        ReflectionHelpers.setField(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo(), "mTypeName", "ETHERNET");
        // the statistics SDK's monitor may stand from an app started earlier in this JVM
        NetworkMonitor.getInstance(app).updateNetworkState(app);
        // a box that got its GUID on an earlier start; the SDK's host setting points its reports here
        // (both in the app's context: the process's first, which stays in statics across this JVM's tests)
        Context context = ApplicationInfo.getContext();
        MtaSdkUtils.setStringForKey(context, "box_guid", "tv-guid-1");
        context.getSharedPreferences("commoncfgmanager", Context.MODE_PRIVATE).edit().putString("player_sdk_config",
                "{\"player_host_config\":{\"mta_host\":\"127.0.0.1:" + PORT + "\"}}").commit();
        try {
            newProcess();
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
        int seen = StatsApi.events().size();

        launch(firstIntent());
        JsonObject powerOn = awaitEvent("app_action_poweron", "tv-guid-1", seen);
        assertNotNull(powerOn);
        String qua = powerOn.getAsJsonObject("kv").get("qua").getAsString();
        assertTrue(qua, qua.contains("PR=VIDEO"));

        // the projection module started with the SDK: its receiver takes the projection commands
        boolean listening = false;
        boolean deleteOnlyFromThisApp = false;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            listening |= w.getIntentFilter().hasAction("android.intent.action.PROJECTION_CONTROL");
            // only this app's own unbind screen may ask it to delete a bound phone
            deleteOnlyFromThisApp |= w.getIntentFilter().hasAction("request_projection_del_member")
                    && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0;
        }
        assertTrue(listening);
        assertTrue(deleteOnlyFromThisApp);
    }
}
