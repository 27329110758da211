package com.alvilin.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.util.StateSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alvilin.account.AccountManager2;
import com.alvilin.account.AccountStateAdapter;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.backend.MetroCallback;
import com.alvilin.common.GTPush.GTPushManager;
import com.alvilin.image.ImageLoader;
import com.alvilin.image.MetroImageLoader;
import com.alvilin.launcher.EntranceActivity;
import com.alvilin.launcher.MainActivity;
import com.alvilin.launcher.MainOldActivity;
import com.alvilin.launcher.metro.LoginQrCode;
import com.alvilin.launcher.metro.QrCodeView;
import com.alvilin.launcher.model.Item;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.model.Pages;
import com.alvilin.launcher.model.TvData;
import com.alvilin.launcher.view.ContentView;
import com.alvilin.launcher.view.MainTopView;
import com.alvilin.launcher.view.SlideTabLayout;
import com.alvilin.launcher.widget.TvDataView;
import com.alvilin.launcher.widget.VideoView;
import com.alvilin.launcher.NetworkActivity;
import com.alvilin.livevideo.ProgramInfoActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.networkbench.agent.impl.data.action.ActionContext;
import com.networkbench.agent.impl.data.page.AppStartAction;
import com.networkbench.agent.impl.data.page.PageManager;
import com.networkbench.agent.impl.harvest.TransactionReporter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older home screen's jobs, each from its start, against the stand-in server. */
public class OldHomeTest extends StartApp {

    @Test
    @Override
    public void start() {
        // the jobs below each start their own screen
    }

    /** The metro home is traced by the APM agent: the next test class finds the app's start as a fresh process has it. */
    private static void freshAppStart() {
        com.networkbench.agent.impl.l.c.f();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        int timeout = PageManager.timeoutMs;
        PageManager.timeoutMs = 0;
        PageManager.drainFinished();
        PageManager.timeoutMs = timeout;
        TransactionReporter.getInstance().getPageData().clearEvents();
        ActionContext.currentPage = new AppStartAction();
    }

    /** The metro home shows the pages of the layout a "main_update" push hands it; a broken one changes nothing. */
    @Test
    public void metroHomeShowsPushedLayout() {
        tvBox();
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Activity home = screen.get();
        GTPushManager.getInstance().dispatchMessage(push("{\"pages\": [{\"title\": \"Broken\""));
        assertFalse(StartTest.shows(home, "Broken"));
        GTPushManager.getInstance().dispatchMessage(push("{\"default_page\": 0, \"pages\": ["
                + "{\"type\": \"normal\", \"title\": \"Picks\", \"items\": []},"
                + "{\"type\": \"normal\", \"title\": \"Games\", \"items\": []}]}"));
        assertTrue(StartTest.shows(home, "Picks"));
        assertTrue(StartTest.shows(home, "Games"));
        screen.pause().stop().destroy();
        freshAppStart();
    }

    /** The page-frame home waits on its splash, then shows the pages it is handed as tabs and a page the backend inserts, also into a tab strip set with no pages; Back goes to the first tab. */
    @Test
    public void pageFrameHomeShowsItsPages() throws Exception {
        tvBox();
        ActivityController<MainOldActivity> screen = Robolectric.buildActivity(MainOldActivity.class).setup();
        MainOldActivity home = screen.get();
        MainTopView top = (MainTopView) home.findViewById(com.alvilin.livevideo.R.id.top_view);
        assertTrue(home.findViewById(com.alvilin.livevideo.R.id.loading).isShown());
        assertFalse(top.focusFirstTab());
        Pages pages = new Pages();
        for (String label : new String[] {"Picks", "Games"}) {
            Page page = new Page();
            page.label = label;
            pages.addPage(page);
        }
        top.onRefreshAllPages(pages);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(StartTest.shows(home, "Picks"));
        assertTrue(StartTest.shows(home, "Games"));
        assertFalse(home.findViewById(com.alvilin.livevideo.R.id.splash).isShown());
        Page news = new Page();
        news.label = "News";
        ReflectionHelpers.<MetroCallback>getField(home, "pageCallback").insertPage(1, news);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(StartTest.shows(home, "News"));
        assertTrue(StartTest.shows(home, "Games"));
        SlideTabLayout tabs = (SlideTabLayout) home.findViewById(com.alvilin.livevideo.R.id.tab);
        tabs.setPages(null);
        Page kids = new Page();
        kids.label = "Kids";
        tabs.insertPage(0, kids);
        assertTrue(StartTest.shows(home, "Kids"));
        screen.pause().stop().destroy();
    }

    /** A TV tile hands its stream to its video while its page shows and it has focus, and stops it after. */
    @Test
    public void tvTilePlaysItsStreamWhileFocused() {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("label", "Live");
        attrs.put("url", "http://127.0.0.1:" + PORT + "/live/1.m3u8");
        TvDataView tile = (TvDataView) new TvData(attrs).createView(RuntimeEnvironment.getApplication());
        tile.onPageStateChanged(true);
        tile.onFocusChanged(true);
        VideoView video = (VideoView) tile.findViewById(com.alvilin.livevideo.R.id.tv);
        assertNotNull(video);
        assertEquals(VideoView.STATE_SET_URI, video.getCurrState());
        tile.onFocusChanged(false);
        assertNull(tile.findViewById(com.alvilin.livevideo.R.id.tv));
    }

    /** A page's tiles show: an app tile read from a parcel (its size alone), and a tile whose view takes its frame's focus. */
    @Test
    public void pageFrameTilesShowAndTakeTheirFramesFocus() {
        tvBox();
        ActivityController<MainOldActivity> screen = Robolectric.buildActivity(MainOldActivity.class).setup();
        MainOldActivity home = screen.get();
        MainTopView top = (MainTopView) home.findViewById(com.alvilin.livevideo.R.id.top_view);
        Parcel app = Parcel.obtain();
        app.writeInt(8197);
        app.writeInt(200);
        app.writeInt(100);
        app.setDataPosition(0);
        final List<View> made = new ArrayList<View>();
        ItemData tile = new ItemData() {
            public String getAction() { return null; }
            public View createView(Context context) {
                View view = new View(context);
                view.setDuplicateParentStateEnabled(true);
                made.add(view);
                return view;
            }
            public String[] getImageUrls() { return null; }
            public boolean hasBackground() { return false; }
            public int describeContents() { return 0; }
            public void writeToParcel(Parcel dest, int flags) { }
        };
        Page page = new Page();
        page.label = "Apps";
        page.getItems().add(Item.CREATOR.createFromParcel(app));
        page.getItems().add(new Item(tile));
        Pages pages = new Pages();
        pages.addPage(page);
        top.onRefreshAllPages(pages);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(StartTest.shows(home, "Apps"));
        View mirror = made.get(0);
        int[] focused = {android.R.attr.state_focused};
        assertFalse(StateSet.stateSetMatches(focused, mirror.getDrawableState()));
        ((ContentView) mirror.getParent()).onFocusStateChanged(true);
        assertTrue(StateSet.stateSetMatches(focused, mirror.getDrawableState()));
        screen.pause().stop().destroy();
    }

    /** The push carries its envelope as a JSON string. */
    private static String push(String layout) {
        JsonObject data = new JsonObject();
        data.addProperty("content", layout);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("type", "main_update");
        envelope.addProperty("max_delay_time", 10);
        envelope.add("data", data);
        return new Gson().toJson(envelope.toString());
    }

    /** The desktop's programme shortcut opens the programme it names, once the media SDK is ready. */
    @Test
    public void desktopShortcutOpensItsProgramme() {
        tvBox();
        Context app = RuntimeEnvironment.getApplication();
        Activity splash = launch(new Intent(app, com.alvilin.desktop.SplashActivity.class)
                .putExtra("intent.extra.PROGRAM_ID", "films-new-1"));
        Intent next = null;
        // the media SDK gets ready on its own thread
        for (int i = 0; i < 100 && next == null; i++) {
            VodPlayTest.waitFor(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(ProgramInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("films-new-1", next.getStringExtra("intent.extra.PROGRAM_ID"));
        assertTrue(splash.isFinishing());
    }

    /** A screen on the launcher's entrance base. */
    public static class Entrance extends EntranceActivity {
        View anchor;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            anchor = new FrameLayout(this);
            setContentView(anchor);
        }

        @Override
        public View getAnchorView() {
            return anchor;
        }
    }

    /** The entrance asks before Back leaves, and a lost network opens the network screen. */
    @Test
    public void entranceAsksBeforeBackLeavesAndPromptsWithoutNetwork() {
        tvBox();
        Entrance entrance = Robolectric.buildActivity(Entrance.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(entrance.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(entrance.isFinishing());
        entrance.onNetworkStateChanged(false);
        Intent next = shadowOf(entrance).getNextStartedActivity();
        assertEquals(NetworkActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("intent.extra.first_network_prompt", true));
    }

    /** The metro loader fetches an image, keeps it in memory for the next call, and reports a failed one. */
    @Test
    public void metroImageLoaderCachesAndReportsFailures() throws Exception {
        final List<Object> results = new ArrayList<>();
        ImageLoader.LoadListener listener = new ImageLoader.LoadListener() {
            @Override
            public void onLoadFailed(String imageUrl) {
                results.add(imageUrl);
            }

            @Override
            public void onLoadComplete2(String imageUrl, Bitmap loadedBitmap) {
                results.add(loadedBitmap);
            }
        };
        ImageLoader loader = MetroImageLoader.getInstance();
        String url = "http://127.0.0.1:" + PORT + "/img/tile.png?w=64&h=36";
        loader.loadImage(url, listener);
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        Bitmap first = (Bitmap) results.get(0);
        assertEquals(64, first.getWidth());
        loader.loadImage(url, listener);
        assertTrue(results.get(1) == first);
        loader.loadImage("", listener);
        assertEquals("", results.get(2));

        // a second load of a url that is still downloading hears the result too
        final CountDownLatch asked = new CountDownLatch(1);
        final Semaphore answer = new Semaphore(0);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            asked.countDown();
            answer.acquireUninterruptibly();
            byte[] png = new URL(url).openStream().readAllBytes();
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        slow.start();
        String slowUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/tile.png";
        try {
            loader.loadImage(slowUrl, listener);
            assertTrue(asked.await(20, TimeUnit.SECONDS));
            loader.loadImage(slowUrl, listener);
            Thread.sleep(300);
            answer.release();
            for (int i = 0; i < 100 && results.size() < 5; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
            assertEquals(5, results.size());
            assertTrue(results.get(4) == results.get(3));
        } finally {
            slow.stop(0);
        }
    }

    /**
     * The metro QR login: the code comes from the sign-in server over socket.io, the phone that
     * opens it signs in and the account is kept; the screen's background comes from page_config.
     */
    @Test
    public void metroQrLoginSignsInWithThePhone() throws Exception {
        tvBox();
        final List<String> shown = new ArrayList<>();
        final List<Boolean> logins = new ArrayList<>();
        LoginQrCode login = new LoginQrCode(false, new AccountStateAdapter() {
            @Override
            public void onLoginStateChanged(boolean isVip) {
                logins.add(isVip);
            }
        });
        login.setView(new QrCodeView() {
            public void showQRCode(String url, int size) {
                shown.add("code " + url);
            }

            public void showQRCodeError() {
                shown.add("error");
            }

            public void showScanState(int state) {
            }

            public void showScanState(String state) {
                shown.add(state);
            }

            public void showBackground(String url) {
                shown.add("background " + url);
            }
        });
        login.orEmpty("old_home");
        String code = null;
        for (int i = 0; i < 200 && code == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            code = server.signIn().codes(server.getBaseUrl()).values().stream().findFirst().orElse(null);
        }
        assertNotNull(shown.toString(), code);
        assertTrue(SettingsJobsTest.get(code).contains("Ada Viewer"));
        for (int i = 0; i < 200 && logins.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        login.release();
        assertEquals("[false]", logins.toString());
        assertEquals("Ada Viewer", VideoAccountCenter.getUserName());
        assertTrue(shown.toString(), shown.contains("code " + code));
        assertTrue(shown.toString(), shown.contains("background " + server.getBaseUrl() + "/img/qr-login.png?w=1280&h=720"));
        // signed out again for the tests after this one
        java.lang.reflect.Field manager = VideoAccountCenter.class.getDeclaredField("accountManager");
        manager.setAccessible(true);
        ((AccountManager2) manager.get(null)).login(0);
    }
}
