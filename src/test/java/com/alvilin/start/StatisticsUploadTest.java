package com.alvilin.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;

import com.alvilin.backend.BackendService;
import com.alvilin.launcher.newui.NewUiMainActivity;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.server.StatsApi;

/**
 * The splash's session event goes to the backend's statistics agent, which keeps it; when the
 * backend's connection drops, the home screen releases the backend, whose flush sends the kept
 * events to the statistics server.
 */
public class StatisticsUploadTest extends StartApp {

    @Test
    @Override
    public void start() throws IOException {
        List<Activity> shown = run(firstIntent(), 8);
        assertEquals(NewUiMainActivity.class, shown.get(shown.size() - 1).getClass());
        Application app = RuntimeEnvironment.getApplication();
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            if (connection.getClass().getSimpleName().equals("BackendConnection")) {
                // the backend's process goes away: the host tells the app
                connection.onServiceDisconnected(new ComponentName(app, BackendService.class));
            }
        }
        boolean sent = false;
        for (int i = 0; i < 100 && !sent; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
            for (JsonElement record : StatsApi.records()) {
                // the splash's statistic of its jump to the home screen
                sent |= record.toString().contains("\"stat_id\":\"56dd4320a310b195a187dcd7\"");
            }
        }
        assertTrue(StatsApi.records().toString(), sent);
    }
}
