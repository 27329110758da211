package com.alvilin.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.time.ApkDownloader;
import app.upgrade.UpgradeManager;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.livevideo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings area's jobs, each from its start, against the stand-in server. */
public class SettingsJobsTest extends StartApp {

    @Test
    @Override
    public void start() {
        // the jobs below each start their own screen
    }

    /**
     * Robolectric keeps the app's static state from test to test in one JVM: the singletons a job
     * runs through are cleared, so that they take this test's application as the app would.
     */
    private Context before;

    @Before
    public void freshSingletons() throws Exception {
        before = ApplicationInfo.sContext;
        ApplicationInfo.sContext = null;
        ApplicationInfo.init(RuntimeEnvironment.getApplication());
        clear(UpgradeManager.class, "instance");
        clear(ApkDownloader.class, "instance");
        clear(ApkDownloader.class, "cachePath");
    }

    /** The tests after these find the app's context as they left it. */
    @After
    public void restoreContext() {
        ApplicationInfo.sContext = before;
    }

    static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds or the seconds pass. */
    static boolean waitFor(int seconds, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }

    /** The next activity started with the action, within the seconds; others started are skipped. */
    static Intent started(int seconds, String action) {
        Intent[] found = new Intent[1];
        waitFor(seconds, () -> {
            for (Intent i; found[0] == null
                    && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (action.equals(i.getAction())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    @Test
    public void upgradeOffersTheCataloguesNewerReleaseDownloadsItAndAsksToInstall() throws Exception {
        tvBox();
        server.catalogue().getAsJsonObject("release").addProperty("versionCode", 2);
        try {
            // the start checks for an upgrade and the home screen listens for it
            run(firstIntent(), 10);
            assertTrue(UpgradeManager.getInstance(RuntimeEnvironment.getApplication()).hasUpgradeInfo());
            Activity check = launch(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    "com.alvilin.launcher.CheckUpgradeActivity"));
            waitFor(3, () -> false);
            assertEquals(server.catalogue().getAsJsonObject("release").get("title").getAsString(),
                    text(check, R.id.title));
            check.findViewById(R.id.btn_setting_dialog_ok).performClick();
            Intent install = started(30, Intent.ACTION_VIEW);
            assertNotNull(install);
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content", install.getData().getScheme());
        } finally {
            server.catalogue().getAsJsonObject("release").addProperty("versionCode", 1);
        }
    }
}
