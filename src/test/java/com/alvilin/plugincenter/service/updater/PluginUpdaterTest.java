package com.alvilin.plugincenter.service.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.brand.zone.PluginUpdateApi;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.Md5Util;
import com.alvilin.plugincenter.service.downloader.AbstractDownloader;
import com.alvilin.plugincenter.service.updater.model.PluginInfo;
import com.alvilin.pluginservice.IPluginCallback;
import com.alvilin.pluginservice.PluginController;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginUpdaterTest {

    /** Fetches the task's url into its HTTP download path, as the downloader plug-in does. */
    static final class HttpOnlyDownloader extends AbstractDownloader {
        final Context context;
        HttpOnlyDownloader(Context context) { this.context = context; }
        @Override public boolean start(final DownloadTask task, final DownloadCallback callback) {
            new Thread(() -> {
                try (InputStream in = new URL(task.getUrl()).openStream();
                     OutputStream out = new FileOutputStream(task.getHttpDownloadPath(context))) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    callback.onDownloadSuccess(task.getName());
                } catch (Exception e) {
                    callback.onDownloadFailed(task.getName(), -5);
                }
            }).start();
            return true;
        }
        @Override public void create() { }
        @Override public boolean isAvailable() { return true; }
        @Override public boolean start(List<? extends DownloadTask> tasks, DownloadCallback callback) { return false; }
        @Override public void pause(DownloadTask task) { }
        @Override public void pauseAll() { }
        @Override public void resume(DownloadTask task) { }
        @Override public void resumeAll() { }
        @Override public void remove(DownloadTask task) { }
        @Override public void removeAll() { }
        @Override public void release() { }
        @Override public long getProgress(DownloadTask task) { return 0; }
    }

    private static void serve(HttpServer server, String path, byte[] body) {
        server.createContext(path, ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
    }

    @Test
    public void btPathFromTheConfigIsUsedOnlyInsideTheBtsFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File elsewhere = new File(app.getFilesDir(), "elsewhere");
        for (Class<? extends AbstractDownloader.DownloadTask> type : java.util.Arrays.asList(
                com.alvilin.plugincenter.service.updater.config.PluginFile.class,
                com.alvilin.plugincenter.service.updater.a.PluginFile.class)) {
            AbstractDownloader.DownloadTask file = new com.google.gson.Gson().fromJson("{\"name\":\"p1.jar\","
                    + "\"md5\":\"abc\",\"btDownloadPath\":\"" + elsewhere.getPath() + "\"}", type);
            File path = new File(file.getBtDownloadPath(app));
            assertEquals("abc", path.getName());
            assertEquals("bts", path.getParentFile().getName().replace("app_", ""));
        }
    }

    @Test
    public void newerPluginListedByTheServerIsDownloadedInstalledAndAnnounced() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo.sContext = null;
        ApplicationInfo.init(app);
        byte[] jar = "plugin classes v2".getBytes("UTF-8");
        String md5 = Md5Util.getMD5StringOfInputStream(new ByteArrayInputStream(jar));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        serve(server, "/cfg/plugin_super_config.json",
                "[{\"name\":\"players\",\"priority\":1,\"url\":\"players.json\",\"file_save_dir\":\"players\"}]".getBytes("UTF-8"));
        serve(server, "/cfg/players.json", ("[{\"name\":\"p1\",\"priority\":2,\"properties\":{\"class_name\":\"a.B\"},"
                + "\"file_list\":[{\"name\":\"p1.jar\",\"version\":2,\"md5\":\"" + md5 + "\",\"url\":\"" + host + "/f/p1.jar\"}]},"
                + "{\"name\":\"p0\",\"priority\":1,\"file_list\":[{\"name\":\"p0.jar\",\"version\":1,\"md5\":\"x\",\"url\":\"" + host + "/f/p0\"}]}]").getBytes("UTF-8"));
        serve(server, "/f/p1.jar", jar);
        final AtomicInteger p0Fetches = new AtomicInteger();
        server.createContext("/f/p0", ex -> { p0Fetches.incrementAndGet(); ex.sendResponseHeaders(404, -1); ex.close(); });
        server.start();
        Field configUrl = PluginUpdateApi.class.getDeclaredField("configUrl");
        configUrl.setAccessible(true);
        configUrl.set(null, host + "/cfg");
        // p0 is installed at the listed version already: nothing to fetch for it
        File p0 = new File(app.getDir("players", 0), "p0.jar");
        Files.write(p0.toPath(), new byte[] {1});
        app.getSharedPreferences("plugin_info", 0).edit().putString("p0", "{\"name\":\"p0\",\"file_list\":"
                + "[{\"name\":\"p0.jar\",\"version\":1,\"destPath\":\"" + p0.getPath() + "\"}]}").commit();

        final CountDownLatch notified = new CountDownLatch(1);
        PluginController controller = new PluginController(app);
        controller.addListener("p1", new IPluginCallback.PluginCallbackStub() {
            public void onNotify() { notified.countDown(); }
        });
        PluginUpdater updater = new PluginUpdater(app, new HttpOnlyDownloader(app));
        updater.setPluginController(controller);
        try {
            updater.start();
            assertTrue(notified.await(20, TimeUnit.SECONDS));
            PluginInfo installed = new com.google.gson.Gson().fromJson(
                    app.getSharedPreferences("plugin_info", 0).getString("p1", null), PluginInfo.class);
            assertEquals("a.B", installed.getProperty("class_name"));
            File dest = new File(installed.getJarTask().getPath());
            assertEquals(new File(app.getDir("players", 0), "p1.jar"), dest);
            assertEquals("plugin classes v2", new String(Files.readAllBytes(dest.toPath()), "UTF-8"));
            // the downloaded copy is removed once installed
            assertFalse(new File(installed.getJarTask().getHttpDownloadPath(app)).delete());
            assertEquals(0, p0Fetches.get());
        } finally {
            updater.destory();
            controller.release();
            server.stop(0);
        }
    }
}
