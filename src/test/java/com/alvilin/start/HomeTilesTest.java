package com.alvilin.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.alvilin.common.notification.NotificationDispatcher;
import com.alvilin.launcher.newui.ModuleLauncher;
import com.alvilin.launcher.newui.NewUiMainActivity;
import com.alvilin.launcher.newui.task.MetroTaskManager;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.livevideo.NewRecommendListActivity;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.template.TemplateBaseChild;
import com.alvilin.livevideo.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pressing a home-screen tile starts what its item names; so do the settings row and the top bar.
 */
public class HomeTilesTest extends StartApp {

    /** The "Go to" row: a programme, a list, a web page, live TV. */
    @Test
    @Override
    public void start() {
        NewUiMainActivity home = home();
        List<TemplateBaseChild> tiles = tiles(home, 1);
        Intent programme = press(home, tiles.get(0));
        assertEquals("com.alvilin.livevideo.ProgramInfoActivity", programme.getComponent().getClassName());
        assertEquals("films-new-1", programme.getStringExtra("intent.extra.PROGRAM_ID"));
        assertEquals(2, programme.getIntExtra("intent.extra.CATEGORY_ID", 0));
        Intent list = press(home, tiles.get(1));
        assertEquals("alvilin.intent.action.LIVE_VIDEO.PROGRAM_LIST", list.getAction());
        assertEquals("1", list.getStringExtra("intent.extra.CATEGORY_ID"));
        Intent web = press(home, tiles.get(2));
        assertEquals("alvilin.intent.action.WEB_VIEW", web.getAction());
        assertTrue(web.getStringExtra("intent.extra.source_url").endsWith("/web/help.html"));
        Intent tv = press(home, tiles.get(3));
        assertEquals("com.alvilin.livetv.TvUiActivity", tv.getComponent().getClassName());
        assertEquals("news-1", tv.getStringExtra("intent.extra.CHANNEL_ID"));
        // an item that names no action starts nothing
        ModuleLauncher.getInstance().postModuleEvent(new ModuleDetailBean());
        HomeRowsTest.idle(home, 200);
        assertNull(next(home));
    }

    /** The settings row, the upgrade notice on its tile, and the top bar's search, login and notice. */
    @Test
    public void settingsRowAndTopBar() {
        NewUiMainActivity home = home();
        List<TemplateBaseChild> tiles = tiles(home, 0);
        assertEquals("alvilin.intent.action.SETTINGS.LIVE_TV", press(home, tiles.get(0)).getAction());
        assertEquals("com.alvilin.launcher.CheckUpgradeActivity", press(home, tiles.get(1)).getComponent().getClassName());
        assertEquals("alvilin.intent.action.SETTINGS.SEND_LOG", press(home, tiles.get(2)).getAction());
        // the backend posts an upgrade: the upgrade tile shows its mark
        View mark = tiles.get(1).findViewById(R.id.iv_mark);
        assertEquals(View.GONE, mark.getVisibility());
        NotificationDispatcher.putSticky("upgrade", null);
        HomeRowsTest.idle(home, 200);
        assertEquals(View.VISIBLE, mark.getVisibility());

        assertEquals("alvilin.intent.action.MY_BOX.SEARCH", press(home, home.findViewById(R.id.search_bar)).getAction());
        assertEquals("alvilin.intent.action.VIDEO_VIP_ACCOUNT", press(home, home.findViewById(R.id.login_bar)).getAction());
        assertEquals("com.alvilin.launcher.VipWebViewActivity",
                press(home, home.findViewById(R.id.vip_charge_bar)).getComponent().getClassName());
        assertTrue(((TextView) home.findViewById(R.id.server_time)).getText().toString().matches("\\d\\d:\\d\\d"));
    }

    /** The network drops: the backend hears it and the home screen shows the lost-network tip. */
    @Test
    public void lostNetworkShowsTheTip() {
        NewUiMainActivity home = home();
        Context app = RuntimeEnvironment.getApplication();
        // the backend sees the network up, then lost
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        HomeRowsTest.idle(home, 200);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // runs what is due without moving the clock (the tip goes after 3 s)
        ShadowLooper.idleMainLooper();
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(app.getString(R.string.network_disconnect_1), ((TextView) tip.getContentView()).getText().toString());
        assertTrue(tip.isShowing());
    }

    /**
     * A list screen (BaseListActivity): quick D-pad presses hold its images back until the keys stop;
     * memory running short meanwhile keeps them held.
     */
    @Test
    public void listHoldsImagesBackWhileKeysComeQuickly() {
        tvBox();
        Activity list = launch(new Intent(RuntimeEnvironment.getApplication(), NewRecommendListActivity.class)
                .putExtra("intent.extra.recommend_id", "more"));
        ImageLoadManager images = MetroTaskManager.getInstance().getImageLoader();
        assertTrue(images.isEnabled());
        // one key alone is no fast scroll
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(images.isEnabled());
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertFalse(images.isEnabled());
        RuntimeEnvironment.getApplication().onLowMemory();
        assertTrue(images.getLoader().requestManager.isPaused());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(images.isEnabled());
    }

    static NewUiMainActivity home() {
        tvBox();
        Context app = RuntimeEnvironment.getApplication();
        NewUiMainActivity home = (NewUiMainActivity) launch(new Intent(app, NewUiMainActivity.class)
                .putExtra("intent.extra.accept_privacy", true));
        HomeRowsTest.openTab(home, "more");
        next(home);
        return home;
    }

    /** The tiles of the More tab's row. */
    static List<TemplateBaseChild> tiles(NewUiMainActivity home, int row) {
        VerticalGridView grid = HomeRowsTest.openTab(home, "more");
        List<TemplateBaseChild> tiles = new ArrayList<>();
        collect(grid.findViewHolderForAdapterPosition(row).itemView, tiles);
        return tiles;
    }

    static Intent press(Activity home, View view) {
        view.performClick();
        HomeRowsTest.idle(home, 200);
        return next(home);
    }

    /** The next activity started, past the start's permission request. */
    static Intent next(Activity home) {
        Intent intent;
        do {
            intent = shadowOf(home).getNextStartedActivity();
        } while (intent != null && REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    static void collect(View view, List<TemplateBaseChild> tiles) {
        if (view instanceof TemplateBaseChild) {
            tiles.add((TemplateBaseChild) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), tiles);
            }
        }
    }
}
