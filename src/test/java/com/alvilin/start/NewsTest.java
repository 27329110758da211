package com.alvilin.start;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.alvilin.livevideo.R;
import com.alvilin.rebuild.news.NewsActivity;
import com.google.gson.JsonArray;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The news from the Apps tab: the clips listed and played one by one, full screen and back. */
public class NewsTest extends StartApp {

    /**
     * The clips are listed and the first plays on its card; the playing card clicked plays full
     * screen, and back returns to the lists without leaving the screen.
     */
    @Test
    @Override
    public void start() throws IOException {
        tvBox();
        JsonArray news = StartTest.catalogue().getAsJsonObject("miniApps").getAsJsonArray("news");
        Activity screen = ShopAppsTest.startTile(HomeRowsTest.catalogueTab("apps").getAsJsonArray("rows").get(2)
                .getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject());
        assertEquals(NewsActivity.class, screen.getClass());
        assertTrue(ZonesTest.showsSoon(screen, news.get(news.size() - 1).getAsJsonObject().get("title").getAsString()));

        RecyclerView cards = screen.findViewById(R.id.player_recycler_view);
        ProgressBar progress = cards.getChildAt(0).findViewById(R.id.news_player_progress);
        for (int i = 0; i < 100 && progress.getProgress() == 0; i++) {
            VodPlayTest.waitFor(50);
        }
        assertTrue(progress.getProgress() > 0);

        cards.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.news_full_screen_layout).getVisibility());
        screen.onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.news_full_screen_layout).getVisibility());
        assertFalse(screen.isFinishing());
    }
}
