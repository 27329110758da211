package com.alvilin.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvilin.livevideo.ActorDetailInfoActivity;
import com.alvilin.livevideo.ArtistProgramActivity;
import com.alvilin.livevideo.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.server.AppServer;

import static org.junit.Assert.assertTrue;

/** The VOD screens (lists, subjects, programme info, actors) show the catalogue's data. */
public class VodScreensTest extends StartApp {

    @Test
    @Override
    public void start() {
        // each job has its own test below
    }

    /**
     * Native graphics set up their JNI class references on first use; screens that decode images on
     * worker threads while the main thread draws get them set up here first, on the main thread.
     */
    @Before
    public void setUpNativeGraphics() throws IOException {
        File png = File.createTempFile("warm", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileInputStream in = new FileInputStream(png)) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        }
        png.delete();
    }

    /** An actor's page (opened by name, as the programme page does) shows the actor and their programmes. */
    @Test
    public void actorPageShowsTheActorAndTheirProgrammes() {
        tvBox();
        JsonObject actor = catalogue().getAsJsonArray("actors").get(0).getAsJsonObject();
        Activity page = launch(new Intent(app(), ActorDetailInfoActivity.class)
                .putExtra("intent.extra.ACTOR_NAME", actor.get("name").getAsString()));
        assertTrue(shows(page, actor.get("intro").getAsString()));
        assertTrue(shows(page, title(actor.getAsJsonArray("programmes").get(0).getAsString())));
    }

    /** An actor the server does not know leaves the page with its message, not a crash. */
    @Test
    public void unknownActorShowsItsMessage() {
        tvBox();
        Activity page = launch(new Intent(app(), ActorDetailInfoActivity.class)
                .putExtra("intent.extra.ACTOR_NAME", "Nobody Known"));
        assertTrue(shows(page, app().getString(R.string.no_actor_data_msg)));
    }

    /** The artists' programme lists show a tab per artist and the selected artist's programmes. */
    @Test
    public void artistProgrammesShowPerArtist() {
        tvBox();
        JsonObject first = catalogue().getAsJsonArray("actors").get(0).getAsJsonObject();
        JsonObject second = catalogue().getAsJsonArray("actors").get(1).getAsJsonObject();
        Activity list = launch(new Intent(app(), ArtistProgramActivity.class)
                .putExtra("intent.extra.ARTIST_TYPE", "actor")
                .putExtra("intent.extra.CATEGORY_ID", 1)
                .putStringArrayListExtra("intent.extra.ARTIST_LIST", new ArrayList<>(Arrays.asList(
                        first.get("name").getAsString(), second.get("name").getAsString()))));
        assertTrue(shows(list, second.get("name").getAsString()));
        assertTrue(shows(list, title(first.getAsJsonArray("programmes").get(0).getAsString())));
    }

    /** A subject (a Top picks tile's action) shows the programmes the catalogue gives it. */
    @Test
    public void subjectShowsItsProgrammes() {
        tvBox();
        String id = catalogue().getAsJsonObject("subjects").keySet().iterator().next();
        Activity subject = launch(new Intent("alvilin.intent.action.LIVE_VIDEO_PROGRAM_SUBJECT")
                .setPackage(app().getPackageName()).putExtra("intent.extra.SUBJECT_ID", id));
        assertTrue(shows(subject, title(catalogue().getAsJsonObject("subjects").getAsJsonArray(id)
                .get(0).getAsString())));
    }

    /** A subject the server does not know shows the server error instead of an empty page. */
    @Test
    public void unknownSubjectShowsTheServerError() {
        tvBox();
        Activity subject = launch(new Intent("alvilin.intent.action.LIVE_VIDEO_PROGRAM_SUBJECT")
                .setPackage(app().getPackageName()).putExtra("intent.extra.SUBJECT_ID", "no-such-subject"));
        assertTrue(shows(subject, app().getString(R.string.server_error)));
    }

    /** Runs the main looper until a text starting with the given one is shown, ten seconds at most. */
    static boolean shows(Activity activity, String text) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            List<String> texts = new ArrayList<>();
            StartTest.collect(activity.getWindow().getDecorView(), texts);
            for (String shown : texts) {
                if (shown.startsWith(text)) {
                    return true;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static JsonObject catalogue() {
        return JsonParser.parseReader(new InputStreamReader(AppServer.class.getResourceAsStream("catalogue.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The title of a programme by the id the home screen gives it ({row id}-{position}). */
    static String title(String id) {
        int dash = id.lastIndexOf('-');
        for (com.google.gson.JsonElement tab : catalogue().getAsJsonObject("layout").getAsJsonArray("tabs")) {
            for (com.google.gson.JsonElement row : tab.getAsJsonObject().getAsJsonArray("rows")) {
                if (row.getAsJsonObject().get("id").getAsString().equals(id.substring(0, dash))) {
                    return row.getAsJsonObject().getAsJsonArray("items")
                            .get(Integer.parseInt(id.substring(dash + 1)) - 1).getAsString();
                }
            }
        }
        throw new IllegalArgumentException(id);
    }
}
