package com.alvilin.start;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alvilin.livetv.TvUiActivity;
import com.alvilin.livevideo.R;
import com.alvilin.worldcup.WorldCupActivity;
import com.alvilin.worldcup.WorldCupVideosActivity;
import com.bumptech.glide.d.g;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The world cup tile: the matches of a tab, a live match's channel, a finished match's videos. */
public class WorldCupTest extends StartApp {

    /** The first tab lists its matches, the live one selected; it opens the live screen on its channel. */
    @Test
    @Override
    public void start() throws IOException {
        Activity cup = open();
        JsonArray games = cup().getAsJsonArray("games");
        AdapterView<?> list = cup.findViewById(R.id.worldcup_list_view);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(StartTest.shows(cup, games.get(2).getAsJsonObject().get("home").getAsString()));
        assertEquals(1, list.getSelectedItemPosition());
        list.performItemClick(null, 1, 1);
        Intent live = shadowOf(cup).getNextStartedActivity();
        assertEquals(TvUiActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(games.get(1).getAsJsonObject().get("channel").getAsString(), g.readString("last_channel_id"));
    }

    /** A finished match opens its videos, group by group; a match not begun only says so. */
    @Test
    public void finishedMatchShowsItsVideos() {
        Activity cup = open();
        JsonObject game = cup().getAsJsonArray("games").get(0).getAsJsonObject();
        AdapterView<?> list = cup.findViewById(R.id.worldcup_list_view);
        list.performItemClick(null, 2, 2);
        assertEquals(cup.getString(R.string.worldCup_game_cannot_play),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        list.performItemClick(null, 0, 0);
        Intent videos = shadowOf(cup).getNextStartedActivity();
        assertEquals(WorldCupVideosActivity.class.getName(), videos.getComponent().getClassName());
        Activity detail = launch(videos);
        assertEquals(game.get("home").getAsString() + "vs" + game.get("guest").getAsString(),
                ((TextView) detail.findViewById(R.id.world_cup_vs_title)).getText().toString());
        JsonObject highlights = game.getAsJsonArray("videos").get(0).getAsJsonObject();
        assertTrue(StartTest.shows(detail, highlights.get("title").getAsString()));
        assertTrue(StartTest.shows(detail, highlights.getAsJsonArray("videos").get(1).getAsJsonObject().get("intro").getAsString()));
    }

    /** Without a project id the screen closes at once. */
    @Test
    public void noProjectClosesTheScreen() {
        tvBox();
        Activity cup = launch(new Intent(RuntimeEnvironment.getApplication(), WorldCupActivity.class));
        assertTrue(cup.isFinishing());
    }

    /** A project id the server does not know: the first load fails and the screen says so. */
    @Test
    public void unknownProjectShowsTheFailure() {
        tvBox();
        Activity cup = launch(new Intent(RuntimeEnvironment.getApplication(), WorldCupActivity.class)
                .putExtra("intent.project.id", "no-such-project"));
        assertTrue(ZonesTest.showsSoon(cup, cup.getString(R.string.loading_program_failed)));
    }

    /** The tile, started on a box driven by a remote control (no touch screen: the tabs take focus). */
    static Activity open() {
        tvBox();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Activity cup = ShopAppsTest.startTile(ShopAppsTest.tile(4));
        assertEquals(WorldCupActivity.class, cup.getClass());
        assertTrue(ZonesTest.showsSoon(cup, cup().getAsJsonArray("games").get(0).getAsJsonObject().get("home").getAsString()));
        return cup;
    }

    static JsonObject cup() {
        return StartTest.catalogue().getAsJsonObject("miniApps").getAsJsonObject("worldCup");
    }
}
