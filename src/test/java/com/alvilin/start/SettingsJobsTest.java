package com.alvilin.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.time.ApkDownloader;
import app.upgrade.UpgradeManager;

import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.common.crash.CrashHandler;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.notification.NotificationDispatcher;
import com.alvilin.launcher.newui.NewUiMainActivity;
import com.alvilin.launcher.widget.UpgradeDialog;
import com.alvilin.livevideo.R;
import com.alvilin.upgrade.UpgradeService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.AppServer;
import stub.server.SettingsApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings area's jobs, each from its start, against the stand-in server. */
public class SettingsJobsTest extends StartApp {
    static final String CHASE_DRAMA = "alvilin.intent.action.CHASE_DRAMA_NOTIFICATION";

    @Test
    @Override
    public void start() {
        // the jobs below each start their own screen
    }

    /**
     * Robolectric keeps the app's static state from test to test in one JVM: the singletons a job
     * runs through are cleared, so that they take this test's application as the app would.
     */
    @Before
    public void freshSingletons() throws Exception {
        tvBox();
        // room on the box for logs and packages (the host's StatFs knows only the paths registered)
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(),
                1 << 20, 1 << 19, 1 << 19);
        ApplicationInfo.sContext = null;
        ApplicationInfo.init(RuntimeEnvironment.getApplication());
        clearSingletons();
    }

    /** The next test's application takes the app's context and the singletons in its turn. */
    @After
    public void releaseSingletons() throws Exception {
        ApplicationInfo.sContext = null;
        clearSingletons();
    }

    static void clearSingletons() throws Exception {
        clear(UpgradeManager.class, "instance");
        clear(ApkDownloader.class, "instance");
        clear(ApkDownloader.class, "cachePath");
        // the file provider keeps the folders of the test that first handed over an APK
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds or the seconds pass. */
    static boolean waitFor(int seconds, BooleanSupplier condition) {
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

    static Activity startAction(String action, String... extras) {
        Intent intent = new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return launch(intent);
    }

    static Activity startClass(String name) {
        return launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
    }

    static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static void press(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Settings: a video setting changes from its screen, is kept, and the player's reader sees it. */
    @Test
    public void videoSettingChangesAndThePlayerReadsIt() {
        Context app = RuntimeEnvironment.getApplication();
        Activity settings = startAction("alvilin.intent.action.SETTINGS.LIVE_VIDEO");
        View definition = settings.findViewById(R.id.video_definition);
        assertEquals("Auto", text(definition, R.id.values));
        press(definition.findViewById(R.id.values), KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("SD", text(definition, R.id.values));
        assertEquals(AppSetting.DEFINITION_STANDARD, AppSetting.getVideoSmartDefinition(app));
        press(settings.findViewById(R.id.aspect_ratio).findViewById(R.id.values), KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(AppSetting.VIDEO_SURFACE_FULL, AppSetting.getDefaultVideoRatio(app));
        // the older autostart screen keeps its choice where the start reads it
        Activity autostart = startClass("com.alvilin.launcher.AutoStartActivity");
        press(autostart.findViewById(R.id.setting_multival), KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(AppSetting.isAutoStartTv(app));
        assertEquals(String.valueOf(AppSetting.getAutoBoot(app)), "1");
    }

    /** Settings: data clear empties the category it names and shows it empty. */
    @Test
    public void dataClearEmptiesTheFavouritesItNames() {
        Bookmark favourite = new Bookmark();
        favourite.key = "films-new-1";
        favourite.name = "Paper Moon";
        favourite.favorite = 1;
        favourite.finished = 1;
        favourite.progress = 60000;
        VideoDbOperator.addOrUpdateRecord(favourite);
        assertTrue(waitFor(10, () -> VideoDbOperator.getFavCount() == 1));
        Activity clear = startAction("alvilin.intent.action.SETTINGS.DATA_CLEAR");
        GridView grid = clear.findViewById(R.id.data_gridview);
        View item = itemTitled(grid, clear.getString(R.string.data_clear_fav));
        assertEquals(clear.getString(R.string.data_clear_info_records, 1), text(item, R.id.info));
        grid.performItemClick(item, grid.indexOfChild(item), 0);
        assertTrue(waitFor(10, () -> VideoDbOperator.getFavCount() == 0));
        assertEquals(clear.getString(R.string.data_clear_info_records, 0),
                text(itemTitled(grid, clear.getString(R.string.data_clear_fav)), R.id.info));
    }

    static View itemTitled(ViewGroup grid, String title) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, WIDTH, HEIGHT);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (title.equals(text(grid.getChildAt(i), R.id.title))) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + title);
    }

    /** Network: the network check passes against the stand-in server and shows a failure when it is down. */
    @Test
    public void networkCheckPassesAndFailsWithTheServerDown() throws Exception {
        Activity check = startClass("com.alvilin.launcher.NetworkCheckActivity");
        assertTrue(waitFor(20, () -> text(check, R.id.check_state_info)
                .equals(check.getString(R.string.network_check_complete_normal))));
        assertEquals(check.getString(R.string.check_item_service_nomal), text(check, R.id.service_check));
        server.stop();
        try {
            Activity down = startClass("com.alvilin.launcher.NetworkCheckActivity");
            assertTrue(waitFor(20, () -> text(down, R.id.check_state_info)
                    .equals(down.getString(R.string.network_check_complete_fail))));
            assertEquals(down.getString(R.string.check_item_net_fail), text(down, R.id.network_check));
        } finally {
            server = new AppServer();
            server.start(PORT);
        }
    }

    /** Network: the captured log is uploaded to the stand-in server from the send-log screen. */
    @Test
    public void sendLogUploadsTheCapturedLog() throws Exception {
        // the host has no logcat: a program that prints a log line stands in for it
        Field command = Class.forName("com.alvilin.backend.manager.LogcatManager").getDeclaredField("command");
        command.setAccessible(true);
        List<byte[]> uploads = SettingsApi.uploadedLogs();
        int before = uploads.size();
        Activity send = startAction("alvilin.intent.action.SETTINGS.SEND_LOG");
        assertTrue(waitFor(10, () -> send.findViewById(R.id.button_lay).isFocusable()));
        // set once the screen is up: the app's online parameters, when they arrive, set the command again
        command.set(null, "echo I/SendLogTest: a fault to report");
        send.findViewById(R.id.button_lay).performClick();
        assertTrue(waitFor(10, () -> text(send, R.id.button_content).equals(send.getString(R.string.send_head))));
        send.findViewById(R.id.button_lay).performClick();
        // (backends of earlier tests, still running in this JVM, may upload their own logs too)
        assertTrue(waitFor(20, () -> uploads.stream().skip(before).anyMatch(upload ->
                new String(upload, StandardCharsets.UTF_8).contains("I/SendLogTest: a fault to report"))));
        // the prompt names the file sent
        String sent = send.getString(R.string.upload_log_files, "");
        assertTrue(waitFor(10, () -> text(send, R.id.prompt).startsWith(sent)));
    }

    /** Upgrade: the catalogue's newer release is offered, downloaded and handed to the installer. */
    @Test
    public void upgradeOffersTheCataloguesNewerReleaseDownloadsItAndAsksToInstall() throws Exception {
        JsonObject release = server.catalogue().getAsJsonObject("release");
        release.addProperty("versionCode", 2);
        try {
            // the splash's check, and the home screen listening for an upgrade (EntranceActivity)
            UpgradeManager manager = UpgradeManager.getInstance(RuntimeEnvironment.getApplication());
            manager.checkUpdateIfIdle();
            assertTrue(waitFor(20, manager::hasUpgradeInfo));
            manager.registerUpgradeCallback(info -> { });
            Activity check = startClass("com.alvilin.launcher.CheckUpgradeActivity");
            waitFor(3, () -> false);
            assertEquals(release.get("title").getAsString(), text(check, R.id.title));
            check.findViewById(R.id.btn_setting_dialog_ok).performClick();
            Intent install = started(30, Intent.ACTION_VIEW);
            assertNotNull(install);
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content", install.getData().getScheme());
        } finally {
            release.addProperty("versionCode", 1);
            UpgradeManager.getInstance(RuntimeEnvironment.getApplication()).deleteDownloadedFiles();
        }
    }

    /**
     * Upgrade: the upgrade screen shows the offer it is given and, through the upgrade service it
     * binds, downloads the catalogue's newer release and asks to install it; the service installs
     * its crash handler.
     */
    @Test
    public void upgradeScreenDownloadsThroughTheUpgradeService() throws Exception {
        JsonObject release = server.catalogue().getAsJsonObject("release");
        release.addProperty("versionCode", 2);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            UpgradeManager manager = UpgradeManager.getInstance(RuntimeEnvironment.getApplication());
            manager.checkUpdateIfIdle();
            assertTrue(waitFor(20, manager::hasUpgradeInfo));
            manager.registerUpgradeCallback(info -> { });
            // Android hands the bound service's binder to the screen
            Intent bind = new Intent("alvilin.intent.action.MEDIATUBE.UPGRADESERVER");
            UpgradeService service = Robolectric.setupService(UpgradeService.class);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(RuntimeEnvironment.getApplication(), UpgradeService.class), service.onBind(bind));
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
            Activity upgrade = launch(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    "com.alvilin.upgrade.activity.UpgradeActivity").putExtra("upgradeInfo", "Faster lists")
                    .putExtra("version", "2.0").putExtra("md5", "0cc175b9c0f1b6a831c399e269772661"));
            assertEquals("Faster lists", text(upgrade, R.id.mTvReadme));
            assertEquals("2.0", text(upgrade, R.id.mTvVersionMsg));
            waitFor(1, () -> false);
            upgrade.findViewById(R.id.progress_button).performClick();
            Intent install = started(30, Intent.ACTION_VIEW);
            assertNotNull(install);
            assertEquals("application/vnd.android.package-archive", install.getType());
            // the download is done; the upgrade it belongs to is still on offer
            assertFalse(service.binder.isDownloading());
            assertTrue(service.binder.isUpdating());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            Thread.currentThread().setUncaughtExceptionHandler(null);
            release.addProperty("versionCode", 1);
            UpgradeManager.getInstance(RuntimeEnvironment.getApplication()).deleteDownloadedFiles();
        }
    }

    /** Upgrade: a client's cancel through the upgrade service starts no update check of its own. */
    @Test
    public void upgradeServiceCancelStartsNoCheck() throws Exception {
        JsonObject release = server.catalogue().getAsJsonObject("release");
        release.addProperty("versionCode", 2);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            UpgradeService service = Robolectric.setupService(UpgradeService.class);
            service.binder.cancelUpdate();
            assertFalse(waitFor(5, UpgradeManager.getInstance(RuntimeEnvironment.getApplication())::hasUpgradeInfo));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            release.addProperty("versionCode", 1);
        }
    }

    /** Upgrade: a download the user starts ends in the install prompt, and no failure is told 30 s later. */
    @Test
    public void finishedUpgradeDownloadIsNotReportedFailedLater() {
        JsonObject release = server.catalogue().getAsJsonObject("release");
        release.addProperty("versionCode", 2);
        try {
            UpgradeManager manager = UpgradeManager.getInstance(RuntimeEnvironment.getApplication());
            manager.checkUpdateIfIdle();
            assertTrue(waitFor(20, manager::hasUpgradeInfo));
            manager.registerUpgradeCallback(info -> { });
            waitFor(3, () -> false);
            // the box fetched the release by itself; the user's download starts afresh
            manager.deleteDownloadedFiles();
            manager.startUpgradeByUser();
            assertNotNull(started(30, Intent.ACTION_VIEW));
            // past the download's 30 s watchdog
            ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
            waitFor(1, () -> false);
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                assertNotEquals("alvilin.intent.action.APK_DOWNLOAD_FAIL", sent.getAction());
            }
        } finally {
            release.addProperty("versionCode", 1);
            UpgradeManager.getInstance(RuntimeEnvironment.getApplication()).deleteDownloadedFiles();
        }
    }

    /** Upgrade: the home screen hears of the served newer release and offers it in its upgrade dialog. */
    @Test
    public void homeOffersTheServedNewerReleaseInItsDialog() {
        JsonObject release = server.catalogue().getAsJsonObject("release");
        release.addProperty("versionCode", 2);
        try {
            launch(new Intent(RuntimeEnvironment.getApplication(), NewUiMainActivity.class)
                    .putExtra("intent.extra.accept_privacy", true));
            assertTrue(waitFor(20, () -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog));
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals(release.get("title").getAsString(), text(dialog, R.id.title));
            assertEquals(release.get("readme").getAsString(), text(dialog, R.id.info));
            assertEquals(dialog.getContext().getString(R.string.upgrade_now), text(dialog, R.id.btn_setting_dialog_ok));
        } finally {
            release.addProperty("versionCode", 1);
            UpgradeManager.getInstance(RuntimeEnvironment.getApplication()).deleteDownloadedFiles();
        }
    }

    /** Upgrade: with the catalogue's release not newer, the check screen says so. */
    @Test
    public void upgradeCheckSaysNoNewerVersion() {
        UpgradeManager manager = UpgradeManager.getInstance(RuntimeEnvironment.getApplication());
        manager.checkUpdateIfIdle();
        waitFor(5, () -> false);
        assertTrue(!manager.hasUpgradeInfo());
        Activity check = startClass("com.alvilin.launcher.CheckUpgradeActivity");
        assertEquals(check.getString(R.string.upgrade_no_newer), text(check, R.id.tv_no_upgrade));
        assertEquals(View.GONE, check.findViewById(R.id.upgrade_layout).getVisibility());
    }

    /** Web views: the web views load their pages from the stand-in server. */
    @Test
    public void webViewsLoadTheirPagesFromTheServer() throws Exception {
        String page = server.getBaseUrl() + "/web/events.html";
        Activity web = startAction("alvilin.intent.action.WEB_VIEW", "intent.extra.source_url", page);
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(get(page).contains("This week"));
        String vip = server.getBaseUrl() + "/web/vip.html";
        Activity pay = launch(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.alvilin.launcher.webview.PayWebViewActivity").putExtra("intent.extra.web_url", vip));
        assertEquals(vip, shadowOf((WebView) pay.findViewById(R.id.web_web_view)).getLastLoadedUrl());
        // an unknown page is not served
        assertEquals(404, ((java.net.HttpURLConnection) new URL(server.getBaseUrl() + "/web/none.html")
                .openConnection()).getResponseCode());
    }

    /** Web views: a link to another site opens in the web view, but without the page's native bridge. */
    @Test
    public void webViewKeepsItsBridgeForItsOwnSiteOnly() {
        String page = server.getBaseUrl() + "/web/events.html";
        Activity web = startAction("alvilin.intent.action.WEB_VIEW", "intent.extra.source_url", page);
        WebView view = (WebView) web.findViewById(R.id.webview);
        String help = server.getBaseUrl() + "/web/help.html";
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, help);
        assertEquals(help, shadowOf(view).getLastLoadedUrl());
        assertNotNull(shadowOf(view).getJavascriptInterface("JavaScriptInterface"));
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/news.html");
        assertEquals("http://other.example/news.html", shadowOf(view).getLastLoadedUrl());
        assertEquals(null, shadowOf(view).getJavascriptInterface("JavaScriptInterface"));
    }

    /**
     * Login and account: the home screen's login bar opens the VIP account screen with the QR login; the phone
     * that opens the code signs in, the account shows (no VIP member: billing answers unpaid), and
     * switching the account signs out to the QR login again.
     */
    @Test
    public void qrLoginShowsTheAccountAndSwitchingSignsOut() throws Exception {
        Activity vip = signedIn();
        View login = vip.findViewById(R.id.qr_view_login);
        View account = vip.findViewById(R.id.account_info);
        assertEquals("Ada Viewer", text(vip, R.id.user_name));
        assertEquals(View.GONE, login.getVisibility());
        assertTrue(com.alvilin.account.VideoAccountCenter.isLoggedIn());
        assertTrue(!com.alvilin.account.VideoAccountCenter.isVip());
        report(vip, new java.io.File("target/screens/vip_account_signed_in.png"));

        signOut(vip);
        assertTrue(!com.alvilin.account.VideoAccountCenter.isLoggedIn());
        assertEquals(View.INVISIBLE, account.getVisibility());
        // the last account that signed in on the box is named beside the code
        assertTrue(waitFor(10, () -> text(vip, R.id.last_user_name).equals("Ada Viewer")));
    }

    /**
     * The VIP account screen, signed in by the phone that opens its QR code (the catalogue's first
     * account), once the account's VIP state shows.
     */
    static Activity signedIn() throws Exception {
        Activity vip = startAction("alvilin.intent.action.VIDEO_VIP_ACCOUNT");
        assertTrue(waitForServer(40, () -> !server.signIn().codes(server.getBaseUrl()).isEmpty()));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.qr_view_login).getVisibility());
        assertTrue(get(server.signIn().codes(server.getBaseUrl()).values().iterator().next()).contains("Ada Viewer"));
        assertTrue(waitForServer(40, () -> vip.findViewById(R.id.account_info).getVisibility() == View.VISIBLE
                && text(vip, R.id.vip_state).equals(vip.getString(R.string.user_not_vip))));
        return vip;
    }

    /**
     * As waitFor, at most ten times as fast as the clock: the QR screens' heartbeat, answered by
     * the stand-in server in real time, keeps up.
     */
    static boolean waitForServer(int seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /**
     * VIP: buying VIP shows the stand-in's offers and a pay code; the phone scans it, billing
     * answers unpaid, and the account stays without VIP.
     */
    @Test
    public void buyingVipShowsTheOffersAndStaysUnpaid() throws Exception {
        Activity buy = buyScreen(signedIn());
        ViewGroup prices = buy.findViewById(R.id.price_list_recycler_view);
        assertTrue(waitForServer(10, () -> prices.getChildCount() == 2));
        assertEquals("VIP 12 months", text(prices.getChildAt(1), R.id.name));
        int before = server.signIn().codes(server.getBaseUrl()).size();
        prices.getChildAt(1).requestFocusFromTouch();
        assertTrue(waitForServer(10, () -> server.signIn().codes(server.getBaseUrl()).size() > before));
        for (String code : server.signIn().codes(server.getBaseUrl()).values()) {
            assertTrue(get(code).contains("Scanned"));
        }
        assertTrue(waitForServer(10, () -> text(buy, R.id.scan_state).equals("扫码成功")));
        waitForServer(3, () -> false);
        assertTrue(!buy.isFinishing());
        assertTrue(!com.alvilin.account.VideoAccountCenter.isVip());
    }

    /** VIP: the buy screen names a signed-in account that is no VIP member as such. */
    @Test
    public void buyScreenShowsASignedInNonVipAsSuch() throws Exception {
        Activity vip = signedIn();
        // laid out, as the box does with a screen it shows (and StartApp before the next one opens)
        new java.io.File("target/screens").mkdirs();
        report(vip, new java.io.File("target/screens/vip_account_signed_in.png"));
        Activity buy = buyScreen(vip);
        assertTrue(waitForServer(20, () -> buy.findViewById(R.id.id_user_vip_description) != null
                && text(buy, R.id.id_user_vip_description).equals(buy.getString(R.string.user_normal_vip))));
        signOut(vip);
        close(buy, vip);
    }

    /** VIP: the buy screen's auto renewal opens the renew screen with its QR code from the sign-in server. */
    @Test
    public void autoRenewalShowsTheRenewCode() throws Exception {
        Activity vip = signedIn();
        Activity buy = buyScreen(vip);
        assertTrue(waitForServer(10, () -> buy.findViewById(R.id.id_vip_renew) != null));
        buy.findViewById(R.id.id_vip_renew).performClick();
        Activity renew = launch(shadowOf(buy).getNextStartedActivityForResult().intent);
        assertEquals(renew.getString(R.string.str_vip_renew_title), text(renew, R.id.scan_title));
        ImageView code = renew.findViewById(R.id.qrcode_image);
        assertTrue(waitForServer(20, () -> code.getDrawable() != null));
        report(renew, new java.io.File("target/screens/vip_renew.png"));
        signOut(vip);
        close(renew, buy, vip);
    }

    /** Switching the account signs the box out: the VIP account screen shows the QR login again. */
    static void signOut(Activity vip) {
        vip.findViewById(R.id.btn_switch_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_okey).performClick();
        assertTrue(waitFor(10, () -> vip.findViewById(R.id.qr_view_login).getVisibility() == View.VISIBLE));
    }

    /**
     * The screens close, as Android ends them, and release their QR code sockets: the Socket.IO
     * client's shared HTTP client asks the server five requests at a time, which the next test's
     * QR codes need.
     */
    static void close(Activity... screens) {
        for (Activity screen : screens) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        }
    }

    /** The buy screen, opened from the VIP account screen of a signed-in account. */
    static Activity buyScreen(Activity vip) {
        vip.findViewById(R.id.btn_buy_vip).performClick();
        return launch(shadowOf(vip).getNextStartedActivityForResult().intent);
    }

    /**
     * Login and account: the settings' bind account shows a pin code; the pairing site binds it to an account
     * (a wrong pin binds nothing), the account status shows it, and unbinding, after leaving the screen and
     * coming back, brings a new code.
     */
    @Test
    public void bindAccountPairsWithThePinCodeAndUnbinds() throws Exception {
        // the app's URL parameters name the pairing server (the screen's retries run on the fast clock)
        assertTrue(waitFor(20, () -> com.alvilin.critical.urlparams.UrlParamsModel.getHttpUrl("bind_pincode") != null));
        Activity bind = startAction("alvilin.intent.action.MY_BOX.BIND_ACCOUNT");
        View frame = bind.findViewById(R.id.bind_account_frame);
        assertTrue(waitForServer(20, () -> frame.findViewById(R.id.pincode) != null
                && text(frame, R.id.pincode).length() == 6));
        String pin = text(frame, R.id.pincode);
        String pair = server.getBaseUrl() + "/api/settings/bind/pair?account=viewer-2&pincode=";
        assertTrue(get(pair + "000000").contains("unknown pin code"));
        assertTrue(get(pair + pin).contains("\"code\":0"));
        assertTrue(waitForServer(30, () -> frame.findViewById(R.id.forum_id) != null
                && text(frame, R.id.forum_id).equals("Ben Watcher")));
        // the user leaves the screen and comes back before unbinding
        android.app.Instrumentation screen = InstrumentationRegistry.getInstrumentation();
        screen.callActivityOnStop(bind);
        screen.callActivityOnRestart(bind);
        screen.callActivityOnStart(bind);
        frame.findViewById(R.id.unbind).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_unbind).performClick();
        assertTrue(waitForServer(20, () -> frame.findViewById(R.id.pincode) != null
                && text(frame, R.id.pincode).length() == 6 && !text(frame, R.id.pincode).equals(pin)));
        assertTrue(!com.alvilin.common.api.ApiHelper.isAccountBound(bind));
    }

    /**
     * Login and account: bind WeChat shows the box's QR code; the phone that opens it binds a WeChat user (an
     * unknown one binds nothing), and the screen lists the bound user and announces the binding.
     */
    @Test
    public void bindWeixinListsTheUserThePhoneBound() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the box's id, as the start's device check gives it, and its QR code
        com.alvilin.common.api.AccountApi.verifyDeviceId(app);
        String[] qr = new String[1];
        assertTrue(waitFor(20, () -> (qr[0] = com.alvilin.common.api.AccountApi.getWeixinQrcode(app)) != null));
        String scan = qr[0];
        assertTrue(get(scan + "&openid=nobody").contains("unknown user"));
        assertTrue(get(scan + "&openid=viewer-1").contains("bound"));
        Activity bind = startClass("com.alvilin.weixin.BindWeixinActivity");
        ViewGroup icons = bind.findViewById(R.id.weixin_icon_layout);
        assertTrue(waitForServer(20, () -> icons.getChildCount() == 1));
        assertEquals("Ada Viewer", text(icons.getChildAt(0), R.id.weixin_icon_name));
        assertEquals(View.GONE, bind.findViewById(R.id.qrcode_loading).getVisibility());
        assertTrue(waitForServer(10, () -> {
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("intent.action.BIND_WEIXIN".equals(i.getAction()) && i.getBooleanExtra("isBindWeixin", false)) {
                    return true;
                }
            }
            return false;
        }));
    }

    /**
     * Push messages and monitors: the application installs its crash handler; the backend's chase-drama check (which its
     * close() starts) finds a newer episode of a followed series on the server, keeps it in the
     * record and announces it to the app's NotificationDispatcher, where the home's tiles read it; a
     * series the server does not know stays as it was. (PushMessageSettings' notification-bar
     * messages are for phones, and this version of the check hands it nothing.)
     */
    @Test
    public void chaseDramaUpdateReachesTheAppFromTheBackendsCheck() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof app.crash.CrashHandler);
        // the app is in the foreground, where the check runs
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[] {app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        process.processState = 2;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        for (String key : new String[] {"kids-shows-1", "kids-shows-99"}) {
            Bookmark series = new Bookmark();
            series.key = key;
            series.favorite = 1;
            series.commentCount = 1;
            series.progress = 60000;
            series.videoType = 257;
            VideoDbOperator.addOrUpdateRecord(series);
        }
        assertTrue(waitFor(10, () -> VideoDbOperator.getChaseDramaCount() == 2
                && com.alvilin.common.application.AlvilinApplication.getBackend() != null));
        android.os.Bundle[] announced = new android.os.Bundle[1];
        NotificationDispatcher.addListener(CHASE_DRAMA, (action, bundle) -> announced[0] = bundle);
        com.alvilin.common.application.AlvilinApplication.getBackend().close();
        assertTrue(waitFor(20, () -> announced[0] != null));
        assertTrue(announced[0].getBoolean("is_chase_drama"));
        assertTrue(waitFor(10, () -> VideoDbOperator.queryRecord("kids-shows-1").commentCount == 3));
        assertEquals(1, VideoDbOperator.queryRecord("kids-shows-99").commentCount);
    }

    /** Push messages and monitors: the network monitor hears the backend's network change and the network screen closes. */
    @Test
    public void networkScreenClosesOnceTheBackendSeesTheNetworkBack() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity network = startClass("com.alvilin.launcher.NetworkActivity");
        waitFor(2, () -> false);
        tvBox();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(waitFor(10, network::isFinishing));
    }
}
