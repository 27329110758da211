package com.alvilin.plugincenter.service.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The native BT engine's stand-in (stub.downloader.StandInBtEngine) holds a magnet that names no
 * source at 0 %, and the test plays the engine through onP2PEngineEvent (handled after the start,
 * on the same thread). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.alvilin.plugincenter.service.downloader"})
public class BtDownloaderTest {
    private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
    private final AbstractDownloader.DownloadCallback callback = new AbstractDownloader.DownloadCallback() {
        @Override
        public void onDownloadSuccess(String name) {
            results.add("ok " + name);
        }

        @Override
        public void onDownloadFailed(String name, int errorCode) {
            results.add("failed " + name + " " + errorCode);
        }
    };
    private Application app;
    private BtDownloader downloader;
    private File dir;

    @Before
    public void setUp() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        dir = app.getDir("bt", Context.MODE_PRIVATE);
        downloader = new BtDownloader(app);
        assertFalse(downloader.isAvailable());
        downloader.create();
    }

    private AbstractDownloader.DownloadTask task(final String name, final String magnet, final String path) {
        return new AbstractDownloader.DownloadTask() {
            public String getName() { return name; }
            public String getMagnet() { return magnet; }
            public String getBtDownloadPath(Context c) { return path; }
            public String getMd5() { return null; }
            public String getUrl() { return null; }
            public String getHttpDownloadPath(Context c) { return null; }
        };
    }

    private String next() throws InterruptedException {
        return results.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void finishedDownloadIsReportedAndKeptForSeeding() throws Throwable {
        assertTrue(downloader.start(task("p.jar", "magnet:?xt=a", dir.getPath()), callback));
        downloader.onP2PEngineEvent(1, 0, 100f, "magnet:?xt=a");
        assertEquals("ok p.jar", next());
        Thread.sleep(300);
        assertEquals(dir.getPath(), app.getSharedPreferences("bt_source_dir_pref", 0).getString("magnet:?xt=a", null));
    }

    @Test
    public void rejectedTasksAndEngineFailure() throws Throwable {
        assertFalse(downloader.start(task("a", "http://x/a", dir.getPath()), callback));
        assertFalse(downloader.start((AbstractDownloader.DownloadTask) null, callback));
        assertTrue(downloader.start(task("b", "magnet:?xt=b", dir.getPath()), callback));
        downloader.onP2PEngineEvent(1, -3, 0f, "magnet:?xt=b");
        assertEquals("failed b -101", next());
        // a missing download directory fails the task
        downloader.start(task("c", "magnet:?xt=c", new File(dir, "gone").getPath()), callback);
        downloader.onP2PEngineEvent(1, 0, 100f, "magnet:?xt=c");
        assertEquals("failed c -101", next());
        downloader.release();
        assertTrue(downloader.isAvailable());
        assertFalse(downloader.start(task("d", "magnet:?xt=d", dir.getPath()), callback));
    }
}
