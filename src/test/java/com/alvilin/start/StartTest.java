package com.alvilin.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.launcher.newui.NewUiMainActivity;
import com.alvilin.liveprogram.LiveProgramVideoActivity;
import com.alvilin.livevideo.MyFavorActivity;
import com.alvilin.livevideo.ProgramInfoActivity;
import com.alvilin.livevideo.ProgramListActivity;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.RecommendListActivity;
import com.alvilin.livevideo.SearchActivity;
import com.alvilin.livevideo.VideoActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start goes from splash to the home screen, which shows the catalogue's tabs, rows and items. */
public class StartTest extends StartApp {

    @Test
    @Override
    public void start() throws IOException {
        List<Activity> shown = run(firstIntent(), 20);
        Activity home = shown.get(shown.size() - 1);
        assertEquals(NewUiMainActivity.class, home.getClass());
        List<String> texts = new ArrayList<>();
        collect(home.getWindow().getDecorView(), texts);
        JsonObject tab = catalogueTab(0);
        JsonObject row = tab.getAsJsonArray("rows").get(0).getAsJsonObject();
        assertTrue(texts.toString(), texts.contains(tab.get("name").getAsString()));
        assertTrue(texts.toString(), texts.contains(row.get("title").getAsString()));
        assertTrue(texts.toString(), texts.contains(row.getAsJsonArray("items").get(0).getAsString()));
    }

    /** Each screen the manifest registers starts from its intent and shows its content view. */
    @Test
    public void registeredScreensStart() {
        tvBox();
        Context app = RuntimeEnvironment.getApplication();
        Object[][] screens = {
            {new Intent("alvilin.intent.action.LIVE_VIDEO.PROGRAM_LIST")
                .putExtra("intent.extra.CATEGORY_ID", "1"), ProgramListActivity.class, R.id.programlist},
            {new Intent("alvilin.intent.action.LiveProgramVideo")
                .putExtra("intent.extra.LIVE_PROGRAM_ITEM_ID", "1"), LiveProgramVideoActivity.class, R.id.loading_view},
            {new Intent("alvilin.intent.action.RecommendListActivity"), RecommendListActivity.class, R.id.error_message},
            {new Intent("alvilin.intent.action.MY_BOX.SEARCH"), SearchActivity.class, R.id.actors_list},
            {new Intent("alvilin.intent.action.LIVE_VIDEO_PROGRAM_MY_FAVOR"), MyFavorActivity.class, R.id.my_favor_tabs},
            {new Intent(app, ProgramInfoActivity.class).putExtra("intent.extra.PROGRAM_ID", "1"),
                ProgramInfoActivity.class, R.id.scroll_view},
            {new Intent(app, VideoActivity.class).putExtra("intent.extra.PROGRAM_ID", "1"),
                VideoActivity.class, R.id.main_layout},
        };
        for (Object[] screen : screens) {
            Intent intent = (Intent) screen[0];
            if (intent.getComponent() == null) {
                intent.setPackage(app.getPackageName());
            }
            Activity activity = launch(intent);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertEquals(screen[1], activity.getClass());
            assertNotNull(activity.getClass().getSimpleName(), activity.findViewById((Integer) screen[2]));
        }
    }

    /** The programme list and a programme's page show the catalogue's programmes. */
    @Test
    public void programmesShowFromTheCatalogue() {
        tvBox();
        Context app = RuntimeEnvironment.getApplication();
        JsonObject films = catalogueTab(1);
        JsonObject row = films.getAsJsonArray("rows").get(0).getAsJsonObject();
        String first = row.getAsJsonArray("items").get(0).getAsString();
        Activity list = launch(new Intent("alvilin.intent.action.LIVE_VIDEO.PROGRAM_LIST")
                .setPackage(app.getPackageName())
                .putExtra("intent.extra.CATEGORY_ID", films.get("category").getAsString()));
        assertTrue(shows(list, first));
        Activity page = launch(new Intent(app, ProgramInfoActivity.class)
                .putExtra("intent.extra.PROGRAM_ID", row.get("id").getAsString() + "-1")
                .putExtra("intent.extra.CATEGORY_ID", films.get("category").getAsString()));
        assertTrue(shows(page, first.substring(0, 5)));
    }

    /**
     * Runs the main looper until a text starting with the given one is shown, for ten seconds at most
     * (of the looper's clock and of real time, which the app's requests take).
     */
    static boolean shows(Activity activity, String text) {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // an interrupt that the app's code left on the main thread does not end the wait
            }
            List<String> texts = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), texts);
            for (String shown : texts) {
                if (shown.startsWith(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static JsonObject catalogueTab(int index) {
        return catalogue().getAsJsonObject("layout").getAsJsonArray("tabs").get(index).getAsJsonObject();
    }

    static JsonObject catalogue() {
        return JsonParser.parseReader(new InputStreamReader(AppServer.class.getResourceAsStream("catalogue.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
