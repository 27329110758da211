package com.alvilin.start;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alvilin.dramevo.adapter.ZoneProgramAdapter;
import com.alvilin.dramevo.zonecollection.ZoneCollectionActivity;
import com.alvilin.dramevo.zonelist.ZoneListActivity;
import com.alvilin.dramevo.zoneplay.ZonePlayActivity;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.SlideGridView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.zone.bookmark.BookmarkManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Zones from the Apps tab: the zone collection, a zone's videos, subscribing, and a zone's play screen. */
public class ZonesTest extends StartApp {

    /** The zones tile shows the collection's zones; a zone opens its play screen on its first programme. */
    @Test
    @Override
    public void start() throws IOException {
        tvBox();
        JsonObject zones = StartTest.catalogue().getAsJsonObject("miniApps").getAsJsonObject("zones");
        JsonObject first = zones.getAsJsonArray("list").get(0).getAsJsonObject();
        Activity collection = ShopAppsTest.startTile(zoneTile(0));
        assertEquals(ZoneCollectionActivity.class, collection.getClass());
        for (int i = 0; i < zones.getAsJsonArray("list").size(); i++) {
            assertTrue(showsSoon(collection, zones.getAsJsonArray("list").get(i).getAsJsonObject().get("title").getAsString()));
        }
        SlideGridView grid = collection.findViewById(R.id.zone_list);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent play = shadowOf(collection).getNextStartedActivity();
        assertEquals(first.get("id").getAsString(), play.getStringExtra("intent.extra.CATEGORY_ID"));
        Activity player = launch(play);
        JsonObject programme = first.getAsJsonArray("programmes").get(0).getAsJsonObject();
        StartTest.shows(player, programme.get("title").getAsString() + ",");
        assertTrue(((TextView) player.findViewById(R.id.title)).getText().toString()
                .startsWith(programme.get("title").getAsString()));
    }

    /** A zone's tile lists its programmes and the first one's videos; subscribing is found again on return. */
    @Test
    public void zoneVideosAndSubscription() {
        tvBox();
        JsonObject zone = StartTest.catalogue().getAsJsonObject("miniApps").getAsJsonObject("zones")
                .getAsJsonArray("list").get(0).getAsJsonObject();
        JsonArray programmes = zone.getAsJsonArray("programmes");
        Activity list = ShopAppsTest.startTile(zoneTile(1));
        assertEquals(ZoneListActivity.class, list.getClass());
        assertTrue(showsSoon(list, programmes.get(1).getAsJsonObject().get("title").getAsString()));
        int episodes = programmes.get(0).getAsJsonObject().get("episodes").getAsInt();
        assertTrue(StartTest.shows(list, programmes.get(0).getAsJsonObject().get("title").getAsString() + " " + episodes));
        assertEquals(list.getString(R.string.other_info, episodes), ((TextView) list.findViewById(R.id.other_info)).getText());
        // an empty list handed to the grid's adapter empties the grid
        SlideGridView grid = list.findViewById(R.id.zone_list);
        ((ZoneProgramAdapter) grid.getAdapter()).setPrograms(java.util.Collections.emptyList());
        assertEquals(0, grid.getCount());

        ((ToggleButton) list.findViewById(R.id.btn_fav)).setChecked(true);
        String key = "zone_his_" + zone.get("id").getAsString();
        // the backend writes the record on its own thread
        for (int i = 0; i < 50 && BookmarkManager.getInstance().queryBookmark(key) == null; i++) {
            VodPlayTest.waitFor(100);
        }
        assertEquals(1, BookmarkManager.getInstance().queryBookmark(key).kind);
        assertEquals(zone.get("title").getAsString(), BookmarkManager.getInstance().queryBookmark(key).image);
        Activity again = ShopAppsTest.startTile(zoneTile(1));
        assertTrue(((ToggleButton) again.findViewById(R.id.btn_fav)).isChecked());
    }

    /** A category that is no zone has no programme to list: the list shows the connection error. */
    @Test
    public void unknownZoneShowsTheError() {
        tvBox();
        Activity list = launch(new Intent(RuntimeEnvironment.getApplication(), ZoneListActivity.class)
                .putExtra("intent.extra.CATEGORY_ID", "9999"));
        assertTrue(showsSoon(list, list.getString(R.string.conn_failed)));
        assertFalse(list.findViewById(R.id.other_info).getVisibility() == View.VISIBLE);
    }

    /** Whether the text shows within half a minute (the shared request threads may still be busy with earlier tests' requests). */
    static boolean showsSoon(Activity activity, String text) {
        return StartTest.shows(activity, text) || StartTest.shows(activity, text) || StartTest.shows(activity, text);
    }

    static JsonObject zoneTile(int index) {
        return HomeRowsTest.catalogueTab("apps").getAsJsonArray("rows").get(1).getAsJsonObject()
                .getAsJsonArray("items").get(index).getAsJsonObject();
    }
}
