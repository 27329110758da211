package com.alvilin.start;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.weishi.WeiShiActivity;
import com.alvilin.weishi.WeiShiPlayActivity;
import com.alvilin.weishi.manager.ProgramManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Weishi from the Apps tab: a tab's videos page by page, and a video played. */
public class WeiShiTest extends StartApp {

    /** The first tab lists its videos (the last page loads as the list nears its end); a video plays in the player. */
    @Test
    @Override
    public void start() throws IOException {
        tvBox();
        JsonArray videos = StartTest.catalogue().getAsJsonObject("miniApps").getAsJsonObject("weishi")
                .getAsJsonArray("tabs").get(0).getAsJsonObject().getAsJsonArray("videos");
        Activity list = ShopAppsTest.startTile(ShopAppsTest.tile(6));
        assertEquals(WeiShiActivity.class, list.getClass());
        assertTrue(ZonesTest.showsSoon(list, title(videos, videos.size() - 1)));
        AdapterView<?> row = list.findViewById(R.id.list_view);
        assertEquals(videos.size(), row.getAdapter().getCount());

        row.performItemClick(row.getChildAt(1), 1, 1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(WeiShiPlayActivity.class.getName(), intent.getComponent().getClassName());
        Activity player = launch(intent);
        assertEquals(title(videos, 1), ((TextView) player.findViewById(R.id.video_title)).getText().toString());
        // once the player has prepared the video, the picture shown while it loads is gone
        View picture = player.findViewById(R.id.preload_view);
        for (int i = 0; i < 100 && picture.getVisibility() != View.GONE; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(View.GONE, picture.getVisibility());
    }

    /** A tab with a single video opens it in the player. */
    @Test
    public void singleVideoTabOpensThePlayer() throws IOException {
        tvBox();
        JsonObject travel = StartTest.catalogue().getAsJsonObject("miniApps").getAsJsonObject("weishi")
                .getAsJsonArray("tabs").get(1).getAsJsonObject();
        String tag = travel.get("tag").getAsString();
        assertEquals(1, travel.getAsJsonArray("videos").size());
        ShopAppsTest.startTile(ShopAppsTest.tile(6));
        ProgramManager.getInstance().loadItems(tag);
        assertTrue(WeixinPhotosTest.waitFor(100, () -> ProgramManager.getInstance().getItems(tag) != null));
        Activity player = launch(new Intent(RuntimeEnvironment.getApplication(), WeiShiPlayActivity.class)
                .putExtra("tag", tag).putExtra("position", 0));
        assertEquals(title(travel.getAsJsonArray("videos"), 0),
                ((TextView) player.findViewById(R.id.video_title)).getText().toString());
    }

    /** A player started for a tab whose videos were never loaded closes at once. */
    @Test
    public void unknownTabClosesThePlayer() {
        tvBox();
        Activity player = launch(new Intent(RuntimeEnvironment.getApplication(), WeiShiPlayActivity.class)
                .putExtra("tag", "no-such-tab"));
        assertTrue(player.isFinishing());
    }

    private static String title(JsonArray videos, int index) {
        return videos.get(index).getAsJsonObject().get("title").getAsString();
    }
}
