package com.alvilin.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.livevideo.ActorDetailInfoActivity;
import com.alvilin.livevideo.ArtistProgramActivity;
import com.alvilin.launcher.newui.ModuleLauncher;
import com.alvilin.livevideo.ProgramInfoActivity;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.RecommendListActivity;
import com.alvilin.livevideo.newprogramlist.widget.ProgramInfoRecommendMovieItem;
import com.alvilin.livevideo.newprogramlist.widget.ProgramInfoRecommendSubjectItem;
import com.alvilin.livevideo.program.model.RecommendList;
import com.alvilin.livevideo.SubjectListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stub.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VOD screens (lists, subjects, programme info, actors) show the catalogue's data. */
public class VodScreensTest extends StartApp {

    @Test
    @Override
    public void start() {
        // each job has its own test below
    }

    @Before
    public void setUp() throws IOException {
        nativeGraphics();
    }

    /** The programme list (a Films tile's action) offers its rows as labels; a label lists its row. */
    @Test
    public void programmeListLabelShowsItsRow() {
        tvBox();
        JsonObject films = catalogue().getAsJsonObject("layout").getAsJsonArray("tabs").get(1).getAsJsonObject();
        JsonObject classics = films.getAsJsonArray("rows").get(1).getAsJsonObject();
        Activity list = launch(new Intent("alvilin.intent.action.LIVE_VIDEO.PROGRAM_LIST").setPackage(app().getPackageName())
                .putExtra("intent.extra.CATEGORY_ID", films.get("category").getAsString()));
        assertTrue(StartTest.shows(list, classics.get("title").getAsString()));
        View label = labelled(list.getWindow().getDecorView(), classics.get("title").getAsString());
        label.performClick();
        GridView grid = list.findViewById(R.id.programlist);
        for (int i = 0; i < 100 && grid.getCount() != classics.getAsJsonArray("items").size(); i++) {
            StartTest.shows(list, classics.getAsJsonArray("items").get(0).getAsString());
        }
        assertEquals(classics.getAsJsonArray("items").get(0).getAsString(),
                ((TextView) grid.getChildAt(0).findViewById(R.id.tvProgramIndexTitle)).getText().toString());
        assertEquals(classics.getAsJsonArray("items").size(), grid.getCount());
    }

    /** A category the server has no programmes for shows the list's "no programmes" text. */
    @Test
    public void emptyCategoryShowsNoProgrammes() {
        tvBox();
        Activity list = launch(new Intent("alvilin.intent.action.LIVE_VIDEO.PROGRAM_LIST").setPackage(app().getPackageName())
                .putExtra("intent.extra.CATEGORY_ID", "99"));
        assertTrue(StartTest.shows(list, app().getString(R.string.noProgarm)));
    }

    /**
     * A home tile naming an info screen's class opens the programme page with its details and actors;
     * a programme of its related row opens that programme's page.
     */
    @Test
    public void infoScreenTileOpensTheProgrammePage() {
        tvBox();
        JsonObject actor = catalogue().getAsJsonArray("actors").get(0).getAsJsonObject();
        String id = actor.getAsJsonArray("programmes").get(0).getAsString();
        Map<String, String> data = new HashMap<>();
        data.put("intent.extra.PROGRAM_ID", id);
        Activity home = launch(new Intent(app(), SubjectListActivity.class));
        ModuleLauncher.startTargetActivity(home, "com.alvilin.livevideo/com.alvilin.livevideo.MovieInfoActivity", data, false);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ProgramInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("intent.extra.CATEGORY_ID", 0));
        Activity page = launch(next);
        assertTrue(StartTest.shows(page, title(id)));
        assertTrue(StartTest.shows(page, actor.get("name").getAsString()));
        View favourite = page.findViewById(R.id.favourite_btn);
        boolean before = favourite.isSelected();
        favourite.performClick();
        assertEquals(!before, favourite.isSelected());
        String other = id.substring(0, id.lastIndexOf('-') + 1) + 2;
        relatedItem(page, title(other), ProgramInfoRecommendMovieItem.class).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(ProgramInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(other, opened.getStringExtra("intent.extra.PROGRAM_ID"));
    }

    /**
     * An actor's page (opened by name, as the programme page does) shows the actor and, on screen
     * below the details, their programmes.
     */
    @Test
    public void actorPageShowsTheActorAndTheirProgrammes() {
        tvBox();
        JsonObject actor = catalogue().getAsJsonArray("actors").get(0).getAsJsonObject();
        Activity page = launch(new Intent(app(), ActorDetailInfoActivity.class)
                .putExtra("intent.extra.ACTOR_NAME", actor.get("name").getAsString()));
        assertTrue(StartTest.shows(page, actor.get("intro").getAsString()));
        assertTrue(StartTest.shows(page, title(actor.getAsJsonArray("programmes").get(0).getAsString())));
        int[] details = new int[2];
        int[] panel = new int[2];
        int[] programme = new int[2];
        View main = page.findViewById(R.id.main_panel);
        main.getLocationOnScreen(details);
        page.findViewById(R.id.actor_program_panel).getLocationOnScreen(panel);
        View first = page.findViewById(R.id.tvProgramIndexTitle);
        first.getLocationOnScreen(programme);
        assertTrue(panel[1] + " over the details", panel[1] >= details[1] + main.getHeight());
        assertTrue(programme[1] + " below the screen",
                programme[1] + first.getHeight() <= page.getWindow().getDecorView().getHeight());
    }

    /** An actor the server does not know leaves the page with its message, not a crash. */
    @Test
    public void unknownActorShowsItsMessage() {
        tvBox();
        Activity page = launch(new Intent(app(), ActorDetailInfoActivity.class)
                .putExtra("intent.extra.ACTOR_NAME", "Nobody Known"));
        assertTrue(StartTest.shows(page, app().getString(R.string.no_actor_data_msg)));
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
        assertTrue(StartTest.shows(list, second.get("name").getAsString()));
        assertTrue(StartTest.shows(list, title(first.getAsJsonArray("programmes").get(0).getAsString())));
    }

    /** A subject (a Top picks tile's action) shows the programmes the catalogue gives it, in one row. */
    @Test
    public void subjectShowsItsProgrammes() {
        tvBox();
        String id = catalogue().getAsJsonObject("subjects").keySet().iterator().next();
        Activity subject = launch(new Intent("alvilin.intent.action.LIVE_VIDEO_PROGRAM_SUBJECT")
                .setPackage(app().getPackageName()).putExtra("intent.extra.SUBJECT_ID", id));
        assertTrue(StartTest.shows(subject, title(catalogue().getAsJsonObject("subjects").getAsJsonArray(id)
                .get(0).getAsString())));
        GridView programmes = subject.findViewById(R.id.program_list);
        assertEquals(catalogue().getAsJsonObject("subjects").getAsJsonArray(id).size(), programmes.getNumColumns());
    }

    /** The subject list (a home tile's class) shows the subjects; choosing one opens its page. */
    @Test
    public void subjectListOpensTheChosenSubject() {
        tvBox();
        String first = catalogue().getAsJsonObject("subjects").keySet().iterator().next();
        Activity list = launch(new Intent(app(), SubjectListActivity.class));
        assertTrue(StartTest.shows(list, title(first)));
        GridView grid = list.findViewById(R.id.content_view);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("alvilin.intent.action.LIVE_VIDEO_PROGRAM_SUBJECT", next.getAction());
        assertEquals(first, next.getStringExtra("intent.extra.SUBJECT_ID"));
    }

    /**
     * The subject item of a programme page's related rows opens the programme's subject as a
     * recommend list, which lists its programmes over its background; one the server does not know
     * shows the server error.
     */
    @Test
    public void recommendListShowsTheSubjectsProgrammes() throws InterruptedException {
        tvBox();
        String id = catalogue().getAsJsonObject("subjects").keySet().iterator().next();
        JsonArray programmes = catalogue().getAsJsonObject("subjects").getAsJsonArray(id);
        Activity page = launch(new Intent(app(), ProgramInfoActivity.class)
                .putExtra("intent.extra.PROGRAM_ID", programmes.get(0).getAsString()).putExtra("intent.extra.CATEGORY_ID", 1));
        relatedItem(page, title(id), ProgramInfoRecommendSubjectItem.class).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(RecommendListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = launch(next);
        assertTrue(StartTest.shows(list, title(programmes.get(0).getAsString())));
        RecyclerView row = list.findViewById(R.id.recommend_program_scroll);
        assertEquals(programmes.size(), row.getAdapter().getItemCount());
        // the subject's background, through the app's own Glide request manager
        ImageView background = list.findViewById(R.id.program_bg);
        assertTrue(SettingsJobsTest.waitForServer(20, () -> background.getDrawable() != null));
        Activity unknown = launch(new Intent(app(), RecommendListActivity.class)
                .putExtra("intent.extra.SUBJECT_RECOMMEND_ID", "no-such-subject"));
        assertTrue(StartTest.shows(unknown, app().getString(R.string.server_error)));
    }

    /** A subject the server does not know shows the server error instead of an empty page. */
    @Test
    public void unknownSubjectShowsTheServerError() {
        tvBox();
        Activity subject = launch(new Intent("alvilin.intent.action.LIVE_VIDEO_PROGRAM_SUBJECT")
                .setPackage(app().getPackageName()).putExtra("intent.extra.SUBJECT_ID", "no-such-subject"));
        assertTrue(StartTest.shows(subject, app().getString(R.string.server_error)));
    }

    /** The item of the given class of a programme page's related rows that shows the title, once it shows. */
    private static View relatedItem(Activity page, String title, Class<? extends View> type) {
        assertTrue(StartTest.shows(page, title));
        View item = VodListsTest.withText(page.getWindow().getDecorView(), title);
        while (!type.isInstance(item)) {
            item = (View) item.getParent();
        }
        return item;
    }

    /** The view (or its nearest ancestor) tagged with the programme-list label of the given title. */
    static View labelled(View view, String title) {
        Object tag = view.getTag();
        if (tag instanceof RecommendList.RecommendItem && title.equals(((RecommendList.RecommendItem) tag).title)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = labelled(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
