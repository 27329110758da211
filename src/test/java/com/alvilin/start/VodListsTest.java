package com.alvilin.start;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvilin.backend.MetroCallback;
import com.alvilin.common.api.SubjectApi;
import com.alvilin.common.api.impl.types.SmallSubjectInfo;
import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.newui.ModuleLauncher;
import com.alvilin.livevideo.ActorDetailInfoActivity;
import com.alvilin.livevideo.ActorsAllListActivity;
import com.alvilin.livevideo.HotListActivity;
import com.alvilin.livevideo.NewRecommendListActivity;
import com.alvilin.livevideo.PlayLoadActivity;
import com.alvilin.livevideo.PremiumSectionActivity;
import com.alvilin.livevideo.ProgramInfoActivity;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.SmallSubjectActivity;
import com.alvilin.livevideo.SportsListActivity;
import com.alvilin.livevideo.SubjectListActivity;
import com.alvilin.livevideo.newprogramlist.ProgramReplaceActivity;
import com.alvilin.livevideo.widget.HListView;
import com.alvilin.section.SectionActivity;
import com.alvilin.section.SectionMainActivity;
import com.alvilin.section.SectionProgramListActivity;
import com.google.gson.JsonArray;
import com.tencent.ktcp.vipsdk.ChargeForMultiVIPActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.alvilin.start.VodScreensTest.app;
import static com.alvilin.start.VodScreensTest.catalogue;
import static com.alvilin.start.VodScreensTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VOD list screens of the Sport and Lists tabs show the catalogue's programmes. */
public class VodListsTest extends StartApp {

    @Test
    @Override
    public void start() {
        // each job has its own test below
    }

    @Before
    public void setUp() throws IOException {
        nativeGraphics();
    }

    /** The Sport tab's tile opens the sports list on its category; a match opens its playback. */
    @Test
    public void sportsTileListsTheMatchesAndPlaysOne() {
        tvBox();
        JsonObject row = tab("sport").getAsJsonArray("rows").get(0).getAsJsonObject();
        Map<String, String> data = new HashMap<>();
        data.put("intent.extra.CATEGORY_ID", tab("sport").get("category").getAsString());
        Activity home = launch(new Intent(app(), SubjectListActivity.class));
        ModuleLauncher.startTargetActivity(home, row.get("action").getAsString(), data, false);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SportsListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = launch(next);
        String first = row.getAsJsonArray("items").get(0).getAsString();
        assertTrue(StartTest.shows(list, first));
        GridView grid = list.findViewById(R.id.programlist);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayLoadActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(row.get("id").getAsString() + "-1", play.getStringExtra("intent.extra.PROGRAM_ID"));
    }

    /**
     * The top lists show a list per row; the recommendation action shows one per category tab,
     * though the screen reads its action late.
     */
    @Test
    public void topListsShowRowsAndRecommendationsShowCategories() {
        tvBox();
        JsonObject matches = tab("sport").getAsJsonArray("rows").get(0).getAsJsonObject();
        Activity top = launch(new Intent(app(), HotListActivity.class));
        assertTrue(StartTest.shows(top, matches.get("title").getAsString()));
        assertTrue(StartTest.shows(top, matches.getAsJsonArray("items").get(0).getAsString()));
        // the screen reads its action slowly, as on a busy box: the list is still the action's
        Intent slow = new Intent("alvilin.intent.action.RECOMMENDATION") {
            @Override
            public String getAction() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return super.getAction();
            }
        };
        Activity recommended = launch(slow.setPackage(app().getPackageName()));
        assertTrue(StartTest.shows(recommended, app().getString(R.string.recommend_list_title)));
        assertTrue(StartTest.shows(recommended, tab("kids").get("name").getAsString()));
    }

    /** The small subjects show each subject with its programmes; a programme opens its page. */
    @Test
    public void smallSubjectsShowTheirProgrammes() {
        tvBox();
        String id = catalogue().getAsJsonObject("subjects").keySet().iterator().next();
        String programme = catalogue().getAsJsonObject("subjects").getAsJsonArray(id).get(0).getAsString();
        Activity subjects = launch(new Intent(app(), SmallSubjectActivity.class));
        assertTrue(StartTest.shows(subjects, title(programme)));
        AdapterView<?> programmes = subjects.findViewById(R.id.small_subject_programs);
        programmes.performItemClick(programmes.getChildAt(0), 0, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProgramInfoActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A small subject the server does not know loads as nothing, and its row keeps no programmes. */
    @Test
    public void unknownSmallSubjectLoadsNothing() throws Exception {
        tvBox();
        launch(new Intent(app(), SubjectListActivity.class));
        assertNull(SubjectApi.loadSmallSubject("no-such-subject"));
        SmallSubjectInfo known = SubjectApi.loadSmallSubject(catalogue().getAsJsonObject("subjects").keySet().iterator().next());
        assertTrue(known.detailLoaded);
        assertFalse(known.items.isEmpty());
    }

    /** All actors (the search page's "more", or alone with the hot key chosen) open an actor's page. */
    @Test
    public void actorsListShowsTheActorsAndOpensOne() {
        tvBox();
        JsonArray actors = catalogue().getAsJsonArray("actors");
        Activity list = launch(new Intent(app(), ActorsAllListActivity.class));
        String name = actors.get(0).getAsJsonObject().get("name").getAsString();
        assertTrue(StartTest.shows(list, name));
        GridView grid = list.findViewById(R.id.actors_more_list);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActorDetailInfoActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The channel page lists its category's labels and programmes; a label lists its row. */
    @Test
    public void channelPageListsTheCategoryAndALabelItsRow() {
        tvBox();
        JsonObject films = tab("films");
        JsonObject classics = films.getAsJsonArray("rows").get(1).getAsJsonObject();
        Activity page = launch(new Intent(app(), ProgramReplaceActivity.class)
                .putExtra("intent.extra.CATEGORY_ID", films.get("category").getAsString())
                .putExtra("intent.extra.LABEL", films.get("name").getAsString()));
        assertTrue(StartTest.shows(page, title(films.getAsJsonArray("rows").get(0).getAsJsonObject().get("id").getAsString() + "-1")));
        View label = withText(page.getWindow().getDecorView(), classics.get("title").getAsString());
        label.performClick();
        assertTrue(StartTest.shows(page, classics.getAsJsonArray("items").get(0).getAsString()));
    }

    /** A category without programmes shows the channel page's empty text. */
    @Test
    public void emptyChannelShowsNoProgrammes() {
        tvBox();
        Activity page = launch(new Intent(app(), ProgramReplaceActivity.class)
                .putExtra("intent.extra.CATEGORY_ID", "99").putExtra("intent.extra.LABEL", "None"));
        assertTrue(StartTest.shows(page, app().getString(R.string.program_empty)));
    }

    /** The Lists tab's section tile shows the category's programmes, each once, and opens one. */
    @Test
    public void sectionTileListsTheProgrammesAndOpensOne() {
        tvBox();
        Map<String, String> data = new HashMap<>();
        Intent next = openListsTile("SectionProgramListActivity", data);
        assertEquals(SectionProgramListActivity.class.getName(), next.getComponent().getClassName());
        Activity section = launch(next);
        assertTrue(StartTest.shows(section, data.get("intent.extra.LALEB")));
        assertTrue(StartTest.shows(section, title("films-new-1")));
        int films = 0;
        for (JsonElement row : tab("films").getAsJsonArray("rows")) {
            films += row.getAsJsonObject().getAsJsonArray("items").size();
        }
        GridView grid = section.findViewById(R.id.program_list);
        grid.setSelection(films - 1);
        StartTest.shows(section, "no such text");
        assertEquals(films, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProgramInfoActivity.class.getName(), info.getComponent().getClassName());
    }

    /**
     * The "More picks" tile opens a recommend list: the tab it names, its title and its rows; a tile
     * opens its target. A list the server does not know shows the error text.
     */
    @Test
    public void recommendTileShowsItsTabsRowsAndOpensATile() {
        tvBox();
        Map<String, String> data = new HashMap<>();
        Intent next = openListsTile("NewRecommendListActivity", data);
        assertEquals(NewRecommendListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = launch(next);
        JsonObject more = tab(data.get("intent.extra.recommend_id"));
        JsonArray rows = more.getAsJsonArray("rows");
        assertTrue(StartTest.shows(list, more.get("name").getAsString()));
        assertTrue(StartTest.shows(list, rows.get(2).getAsJsonObject().getAsJsonArray("items").get(0).getAsString()));
        JsonObject tile = rows.get(1).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        ((View) withText(list.getWindow().getDecorView(), tile.get("title").getAsString()).getParent()).performClick();
        Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProgramInfoActivity.class.getName(), info.getComponent().getClassName());
        Activity unknown = launch(new Intent(app(), NewRecommendListActivity.class)
                .putExtra("intent.extra.recommend_id", "no-such-list"));
        assertTrue(StartTest.shows(unknown, app().getString(R.string.request_server_error)));
    }

    /**
     * The VIP tile opens its premium section: title, labels, the first label's programmes, the
     * unpaid VIP line; a programme opens its page and the VIP button the VIP SDK's charge page. A
     * section the server does not know shows the server error.
     */
    @Test
    public void premiumTileShowsTheSectionAndOpensAProgramme() {
        tvBox();
        Map<String, String> data = new HashMap<>();
        Intent next = openListsTile("PremiumSectionActivity", data);
        assertEquals(PremiumSectionActivity.class.getName(), next.getComponent().getClassName());
        Activity section = launch(next);
        JsonObject films = tab("films");
        JsonObject first = films.getAsJsonArray("rows").get(0).getAsJsonObject();
        assertTrue(StartTest.shows(section, catalogue().getAsJsonObject("premium").getAsJsonObject("1").get("title").getAsString()));
        assertTrue(StartTest.shows(section, first.get("title").getAsString()));
        assertTrue(StartTest.shows(section, first.getAsJsonArray("items").get(0).getAsString()));
        assertTrue(StartTest.shows(section, app().getString(R.string.ps_not_vip_hint)));
        AdapterView<?> list = section.findViewById(R.id.list_view);
        // a poster keeps its item's width (not the strip of its title)
        assertTrue(list.getChildAt(0).getLayoutParams().width > 0);
        assertEquals(list.getChildAt(0).getLayoutParams().width, list.getChildAt(0).getMeasuredWidth());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProgramInfoActivity.class.getName(), info.getComponent().getClassName());
        section.findViewById(R.id.vip_button).performClick();
        Intent charge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChargeForMultiVIPActivity.class.getName(), charge.getComponent().getClassName());
        Activity unknown = launch(new Intent(app(), PremiumSectionActivity.class)
                .putExtra("intent.extra.EXTRA_PREMIUM_SECTION", "9"));
        assertTrue(StartTest.shows(unknown, app().getString(R.string.prevue_server_error)));
    }

    /**
     * The section tiles show the section the backend hands them (a home tab): a tab a row, its
     * programmes on the pages, and a page the backend inserts. A section the server does not know
     * shows the loading failure.
     */
    @Test
    public void sectionPagesTilesShowTheRowsAsPages() throws Exception {
        tvBox();
        Map<String, String> data = new HashMap<>();
        Intent next = openListsTile("section.SectionActivity", data);
        assertEquals(SectionActivity.class.getName(), next.getComponent().getClassName());
        Activity section = launch(next);
        for (JsonElement row : tab(data.get(Intent.EXTRA_TEXT)).getAsJsonArray("rows")) {
            assertTrue(StartTest.shows(section, row.getAsJsonObject().get("title").getAsString()));
            assertTrue(StartTest.shows(section, row.getAsJsonObject().getAsJsonArray("items").get(0).getAsString()));
        }
        Activity main = launch(openListsTile("SectionMainActivity", data));
        JsonObject first = tab(data.get(Intent.EXTRA_TEXT)).getAsJsonArray("rows").get(0).getAsJsonObject();
        assertTrue(StartTest.shows(main, first.getAsJsonArray("items").get(0).getAsString()));
        Page news = new Page();
        news.label = "News";
        ReflectionHelpers.<MetroCallback>getField(main, "mMetroCallback").insertPage(1, news);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(StartTest.shows(main, "News"));
        assertTrue(StartTest.shows(main, first.get("title").getAsString()));
        launch(new Intent(app(), SectionMainActivity.class).putExtra(Intent.EXTRA_TEXT, "no-such-section"));
        PopupWindow popup = null;
        for (int i = 0; i < 100 && popup == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        assertTrue(withText(popup.getContentView(), app().getString(R.string.loading_failed)) != null);
    }

    /** Starts the Lists tab's tile whose action ends so, from a screen; fills data with its extras. */
    private Intent openListsTile(String action, Map<String, String> data) {
        JsonObject tile = null;
        for (JsonElement row : tab("lists").getAsJsonArray("rows")) {
            for (JsonElement item : row.getAsJsonObject().getAsJsonArray("items")) {
                if (item.getAsJsonObject().get("action").getAsString().endsWith(action)) {
                    tile = item.getAsJsonObject();
                }
            }
        }
        for (Map.Entry<String, JsonElement> e : tile.getAsJsonObject("data").entrySet()) {
            data.put(e.getKey(), e.getValue().getAsString());
        }
        Activity home = launch(new Intent(app(), SubjectListActivity.class));
        ModuleLauncher.startTargetActivity(home, tile.get("action").getAsString(), data, false);
        return shadowOf(home).getNextStartedActivity();
    }

    /** A section whose category has no programmes shows the empty text. */
    @Test
    public void emptySectionShowsNoContent() {
        tvBox();
        Activity section = launch(new Intent(app(), SectionProgramListActivity.class).putExtra(Intent.EXTRA_UID, 99));
        assertTrue(StartTest.shows(section, app().getString(R.string.not_content_accord)));
    }

    /** A row list keeps the focus at the first and last rows; rows between let up and down through. */
    @Test
    public void rowListsKeepTheFocusInsideAtTheEnds() {
        HListView row = new HListView(app(), null);
        row.setItemTag(0, false, true);
        assertTrue(row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        assertFalse(row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        row.setItemTag(3, true, false);
        assertTrue(row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertFalse(row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
    }

    /** The text view showing this text, or null. */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JsonObject tab(String id) {
        for (JsonElement tab : catalogue().getAsJsonObject("layout").getAsJsonArray("tabs")) {
            if (tab.getAsJsonObject().get("id").getAsString().equals(id)) {
                return tab.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException(id);
    }
}
