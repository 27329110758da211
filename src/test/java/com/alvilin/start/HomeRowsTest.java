package com.alvilin.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.VerticalGridView;

import com.alvilin.launcher.newui.ModuleLauncher;
import com.alvilin.launcher.newui.NewUiMainActivity;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.template.TemplateBaseChild;
import com.alvilin.livevideo.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home screen's last tab ("More") shows a row of each template the catalogue names, filled with
 * the catalogue's items; target/screens/more_row_NN.png shows each row.
 */
public class HomeRowsTest extends StartApp {

    @Test
    @Override
    public void start() throws IOException {
        List<Activity> shown = run(firstIntent(), 20);
        NewUiMainActivity home = (NewUiMainActivity) shown.get(shown.size() - 1);
        VerticalGridView grid = openTab(home, "more");
        JsonObject tab = catalogueTab("more");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : tab.getAsJsonArray("rows")) {
            // the local-apps row shows the apps of this box, not catalogue items
            if (row.getAsJsonObject().getAsJsonArray("items").size() > 0) {
                rows.add(row.getAsJsonObject());
            }
        }
        // then the local-apps row, when apps are bound to this box
        assertTrue(grid.getAdapter().getItemCount() >= rows.size());
        Set<Class<?>> templates = new HashSet<>();
        for (int i = 0; i < rows.size(); i++) {
            grid.scrollToPosition(i);
            idle(home, 300);
            report(home, new File("target/screens", String.format("more_row_%02d.png", i)));
            View row = grid.findViewHolderForAdapterPosition(i).itemView;
            templates.add(row.getClass());
            List<String> titles = new ArrayList<>();
            titles(row, titles);
            JsonElement first = rows.get(i).getAsJsonArray("items").get(0);
            String title = first.isJsonObject() ? first.getAsJsonObject().get("title").getAsString() : first.getAsString();
            assertTrue(rows.get(i).get("id") + " " + titles, titles.contains(title));
        }
        // each template a row of its own
        assertEquals(rows.size(), templates.size());
    }

    /**
     * The Featured, Apps, Sport and Lists tabs show each of their rows: every item of the catalogue's
     * rows on a tile; target/screens/TAB_row_NN.png shows each row.
     */
    @Test
    public void featuredAppsSportAndListsTabsShowTheirRows() throws IOException {
        NewUiMainActivity home = HomeTilesTest.home();
        for (String id : new String[] {"featured", "apps", "sport", "lists"}) {
            VerticalGridView grid = openTab(home, id);
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
                grid.scrollToPosition(i);
                idle(home, 300);
                report(home, new File("target/screens", String.format("%s_row_%02d.png", id, i)));
                titles(grid.findViewHolderForAdapterPosition(i).itemView, titles);
            }
            for (JsonElement row : catalogueTab(id).getAsJsonArray("rows")) {
                for (JsonElement item : row.getAsJsonObject().getAsJsonArray("items")) {
                    String title = item.isJsonObject() ? item.getAsJsonObject().get("title").getAsString() : item.getAsString();
                    assertTrue(id + " " + titles, titles.contains(title));
                }
            }
        }
    }

    static JsonObject catalogueTab(String id) {
        for (int i = 0; ; i++) {
            JsonObject tab = StartTest.catalogueTab(i);
            if (tab.get("id").getAsString().equals(id)) {
                return tab;
            }
        }
    }

    /** Switches the home screen to a tab as a tile whose action is the tab action does; returns its rows once loaded. */
    static VerticalGridView openTab(NewUiMainActivity home, String tabId) {
        ModuleDetailBean tab = new ModuleDetailBean();
        tab.setAction("alvilin.intent.action.tab");
        tab.setData(Collections.singletonMap("intent.extra.TAB_ID", tabId));
        ModuleLauncher.getInstance().postModuleEvent(tab);
        // the tab's rows arrive from the stand-in server on other threads: wait in real time
        idle(home, 4000);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && tabId.equals(f.getArguments().getString("tabId"))) {
                return (VerticalGridView) f.getView().findViewById(R.id.vertical_grid_view);
            }
        }
        throw new AssertionError("no tab " + tabId);
    }

    /** Runs the main looper for the given real time, drawing the screen (the pager scrolls as it draws). */
    static void idle(Activity activity, long millis) {
        Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(new Canvas(frame));
        }
    }

    /** The titles of the items the row's tiles are bound to. */
    static void titles(View view, List<String> titles) {
        if (view instanceof TemplateBaseChild && ((TemplateBaseChild) view).mData != null) {
            titles.add(((TemplateBaseChild) view).mData.getTitle());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                titles(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }
}
