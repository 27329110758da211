package com.alvilin.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import app.plugin.PluginManager;
import com.alvilin.base.util.Md5Util;
import com.alvilin.plugincenter.service.updater.model.PluginInfo;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.statistic.StandInStatisticAgent;

/**
 * At the app's start the plug-in service's updater finds the plug-in that the server lists (the
 * statistics agent, in the catalogue's statistic_plugins.json), the BT downloader plug-in fetches
 * it, and the updater checks and installs it; the app then loads the plug-in from it.
 */
public class PluginDownloadTest extends StartApp {

    @Test
    @Override
    public void start() throws IOException {
        tvBox();
        launch(firstIntent());
        Context app = RuntimeEnvironment.getApplication();
        String installed = null;
        for (int i = 0; i < 150 && installed == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
            installed = app.getSharedPreferences("plugin_info", Context.MODE_PRIVATE).getString("alvilin_statistic_agent", null);
        }
        assertNotNull(installed);
        File file = new File(new Gson().fromJson(installed, PluginInfo.class).getJarTask().getPath());
        assertEquals(new File(app.getDir("statistic_plugins", Context.MODE_PRIVATE), "alvilin_statistic_agent.jar"), file);
        try (InputStream served = new URL("http://127.0.0.1:" + PORT
                + "/plugins/statistic_plugins.json/alvilin_statistic_agent.jar").openStream()) {
            assertEquals(Md5Util.getMD5StringOfInputStream(served), Md5Util.getMD5StringOfFile(file));
        }
        assertEquals(StandInStatisticAgent.class, PluginManager.loadPluginClass(app, "alvilin_statistic_agent"));
    }
}
