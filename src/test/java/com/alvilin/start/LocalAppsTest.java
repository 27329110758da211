package com.alvilin.start;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.os.Process;
import android.os.RemoteException;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.VerticalGridView;

import com.alvilin.backend.manager.AppFileDownloadManager;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.common.notification.NotificationDispatcher;
import com.alvilin.launcher.newui.NewUiMainActivity;
import com.alvilin.launcher.newui.template.TemplateBaseChild;
import com.alvilin.launcher.widget.AppView;
import com.alvilin.livevideo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map;

import app.database.AppBindDbIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's local apps: the box's apps, launched on press; an app not installed yet downloads and installs. */
public class LocalAppsTest extends StartApp {
    private Context firstContext;
    private Object firstCachePath;
    private List<ActivityManager.RunningAppProcessInfo> processes;

    @Before
    public void keepState() throws ReflectiveOperationException {
        firstContext = ApplicationInfo.sContext;
        firstCachePath = cachePath().get(null);
        processes = activityManager().getRunningAppProcesses();
    }

    /** The tests after this one see the app, its download folder, its process and the storage as before it. */
    @After
    public void restoreState() throws ReflectiveOperationException {
        ApplicationInfo.sContext = firstContext;
        cachePath().set(null, firstCachePath);
        shadowOf(activityManager()).setProcesses(processes);
        ShadowStatFs.reset();
    }

    static Field cachePath() throws ReflectiveOperationException {
        Field cache = AppFileDownloadManager.class.getDeclaredField("cachePath");
        cache.setAccessible(true);
        return cache;
    }

    static ActivityManager activityManager() {
        return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Test
    @Override
    public void start() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        install(app, "com.example.weather");
        NewUiMainActivity home = home(app);
        try {
            AlvilinApplication.getBackend().removeApp(app("app-weather", "Weather", "com.example.weather", null, null));
        } catch (RemoteException e) {
            throw new IOException(e);
        }
        HomeRowsTest.idle(home, 1000);
        AppView tile = tile(home, "Weather");
        Intent started = HomeTilesTest.press(home, tile);
        assertEquals(new ComponentName("com.example.weather", "com.example.weather.Main"), started.getComponent());
    }

    /** An app uninstalled while the home shows it reads as not installed: its tile offers the download. */
    @Test
    public void uninstalledAppOffersItsDownload() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        install(app, "com.example.weather");
        NewUiMainActivity home = home(app);
        AlvilinApplication.getBackend().removeApp(app("app-weather", "Weather", "com.example.weather", null, null));
        HomeRowsTest.idle(home, 1000);
        shadowOf(app.getPackageManager()).removePackage("com.example.weather");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.weather")));
        HomeRowsTest.idle(home, 2500);
        AppView tile = tile(home, "Weather");
        tile.showLabel(0);
        TextView state = (TextView) tile.findViewById(R.id.text_progress);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals(app.getString(R.string.download), state.getText().toString());
    }

    /** Pressing an app that is not installed downloads its package and hands it to the installer; a failed download says so. */
    @Test
    public void appDownloadsAndInstalls() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a box with free storage
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(app.getFilesDir().getParentFile(), 100000, 50000, 50000);
        // the download folder and FileProvider's roots stay in statics from an earlier start in this JVM;
        // this app has its own folders
        Field cachePath = AppFileDownloadManager.class.getDeclaredField("cachePath");
        cachePath.setAccessible(true);
        cachePath.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        NewUiMainActivity home = home(app);
        foreground(app);
        // the phone binds two apps to this box: the backend records them and the row adds them
        String url = "http://127.0.0.1:" + PORT + "/app/app-notes.apk";
        AlvilinApplication.getBackend().removeApp(app("app-notes", "Notes", "com.example.notes", url, md5(url)));
        AlvilinApplication.getBackend().removeApp(app("app-gone", "Gone", "com.example.gone",
                "http://127.0.0.1:" + PORT + "/app/app-gone.apk", "00"));
        HomeRowsTest.idle(home, 1000);
        assertTrue(AppBindDbIO.getInstance(app).isBound("app-notes"));
        tile(home, "Notes").performClick();
        Intent install = null;
        for (int i = 0; i < 50 && install == null; i++) {
            HomeRowsTest.idle(home, 100);
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
                install = null;
            }
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.alvilin.livevideo.fileprovider", install.getData().getAuthority());

        tile(home, "Gone").performClick();
        HomeRowsTest.idle(home, 2000);
        Toast toast = ShadowToast.getLatestToast();
        // the code's message for a package it cannot fetch
        assertEquals(app.getString(R.string.sdcard_is_not_available),
                ((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
    }

    /** The WeChat album block shows its mark while new photos are announced; pressing it clears the mark. */
    @Test
    public void weChatAlbumBlockShowsItsMark() {
        NewUiMainActivity home = home(RuntimeEnvironment.getApplication());
        VerticalGridView grid = HomeRowsTest.openTab(home, "more");
        grid.scrollToPosition(12);
        HomeRowsTest.idle(home, 300);
        List<TemplateBaseChild> blocks = new ArrayList<>();
        HomeTilesTest.collect(grid.findViewHolderForAdapterPosition(12).itemView, blocks);
        TemplateBaseChild album = blocks.get(0);
        View mark = null;
        for (int i = 0; i < album.getChildCount(); i++) {
            if (album.getChildAt(i).getId() == View.NO_ID) {
                mark = album.getChildAt(i);
            }
        }
        // the catalogue's item announces three new photos
        assertEquals(View.VISIBLE, mark.getVisibility());
        HomeTilesTest.press(home, album);
        assertEquals(View.GONE, mark.getVisibility());
        NotificationDispatcher.putSticky("weixin_album", null);
        HomeRowsTest.idle(home, 200);
        assertEquals(View.VISIBLE, mark.getVisibility());
    }

    /** The box shows this app: its process is the top one. */
    static void foreground(Context app) throws Exception {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), new String[] {app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState").setInt(process, 2);
        shadowOf(activityManager()).setProcesses(Collections.singletonList(process));
    }

    static void install(Context app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** An app the phone binds to this box (the backend's bind call is named removeApp). */
    static AppItemInfo app(String id, String title, String packageName, String url, String md5) {
        AppItemInfo bound = new AppItemInfo();
        bound.id = id;
        bound.title = title;
        bound.packageName = packageName;
        bound.downloadUrl = url;
        bound.md5 = md5;
        return bound;
    }

    static NewUiMainActivity home(Context app) {
        tvBox();
        // as in a new process (tests share one JVM): the app keeps its first context and download
        // folder for good, the file provider its first folders
        ApplicationInfo.sContext = app;
        try {
            cachePath().set(null, null);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        NewUiMainActivity home = (NewUiMainActivity) launch(new Intent(app, NewUiMainActivity.class)
                .putExtra("intent.extra.accept_privacy", true));
        HomeRowsTest.openTab(home, "more");
        HomeTilesTest.next(home);
        return home;
    }

    /** The app of the local-apps row (the last of the More tab) that shows the given name. */
    static AppView tile(NewUiMainActivity home, String name) {
        VerticalGridView grid = HomeRowsTest.openTab(home, "more");
        int last = grid.getAdapter().getItemCount() - 1;
        grid.scrollToPosition(last);
        HomeRowsTest.idle(home, 300);
        int[] ids = {R.id.block_1, R.id.block_2, R.id.block_3, R.id.block_4, R.id.block_5};
        for (int id : ids) {
            AppView tile = (AppView) grid.findViewHolderForAdapterPosition(last).itemView.findViewById(id);
            if (name.equals(((TextView) tile.findViewById(R.id.app_name)).getText().toString())) {
                return tile;
            }
        }
        throw new AssertionError("no app " + name);
    }

    static String md5(String url) throws IOException, Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes.toByteArray())) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        }
    }
}
