package com.alvilin.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.cache.CacheManager;
import com.alvilin.common.entity.livevideo.AdInfo;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.livevideo.AdActivity;
import com.alvilin.livevideo.BookmarkActivity;
import com.alvilin.livevideo.ChaseDramaActivity;
import com.alvilin.livevideo.HistoryActivity;
import com.alvilin.livevideo.PlayLoadActivity;
import com.alvilin.livevideo.ProgramInfoActivity;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.SearchActivity;
import com.alvilin.livevideo.TvodHistoryActivity;
import com.alvilin.livevideo.VoiceSearchResultActivity;
import com.alvilin.livevideo.data.AdConfig;
import com.alvilin.livevideo.fragment.VideoPlayFragment;
import com.alvilin.livevideo.recommend.RecommendActivity;
import com.alvilin.livevideo.widget.VideoViewLayout;
import com.alvilin.videoplayer.widget.LiveVideoView;
import com.alvilin.videoplayer.widget.PauseAdView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback, history, search and voice search run from their starts against the stand-in server. */
public class VodPlayTest extends StartApp {

    @Test
    @Override
    public void start() {
        // each job has its own test below
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent play(String programId, int categoryId) {
        return new Intent(app(), PlayLoadActivity.class).putExtra("intent.extra.PROGRAM_ID", programId)
                .putExtra("intent.extra.CATEGORY_ID", categoryId);
    }

    static void idle(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets worker threads run for millis of real time, running the main looper meanwhile. */
    static void waitFor(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        idle(1);
    }

    /** The play button's screen loads the programme, plays it, pauses on the play/pause key and writes the play record. */
    @Test
    public void playbackPlaysPausesAndWritesThePlayRecord() throws Exception {
        tvBox();
        Activity player = launch(play("films-new-1", 1));
        VideoViewLayout video = player.findViewById(R.id.video_layout);
        for (int i = 0; i < 30 && !video.isPlaying(); i++) {
            idle(1);
        }
        assertTrue(video.isPlaying());
        idle(12);
        // the ad server's pause ad, asked for when playing starts, has come
        PauseAdView pauseAd = player.findViewById(R.id.pause_ad_view);
        assertTrue(SettingsJobsTest.waitForServer(20, () -> !adIds(pauseAd).isEmpty()));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        idle(1);
        assertTrue(video.isPaused());
        // the pause shows the pause ad that the ad server answered for the programme
        assertEquals(View.VISIBLE, player.findViewById(R.id.pause_ad_view).getVisibility());
        player.finish();
        idle(1);
        Bookmark record = VideoDbOperator.queryRecord("films-new-1");
        assertNotNull(record);
        assertEquals("Paper Moon", record.image);
        assertTrue(String.valueOf(record.progress), record.progress >= 10000);
    }

    /**
     * The favourite button on the page of a programme never played shows once the page has loaded
     * it; liked, the programme is recorded when the page is left, and Favourites lists it.
     */
    @Test
    public void newProgrammesFavouriteIsRecordedAndListed() {
        tvBox();
        Activity page = launch(new Intent(app(), ProgramInfoActivity.class)
                .putExtra("intent.extra.PROGRAM_ID", "films-new-2").putExtra("intent.extra.CATEGORY_ID", 1));
        View favourite = page.findViewById(R.id.favourite_btn);
        LiveVideoView player = page.findViewById(R.id.video_play_main_view);
        for (int i = 0; i < 100 && !favourite.isShown(); i++) {
            waitFor(100);
        }
        favourite.performClick();
        for (int i = 0; i < 100 && player.getCurrentPosition() < 2000; i++) {
            waitFor(100);
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        for (int i = 0; i < 50 && VideoDbOperator.getFavCount() == 0; i++) {
            waitFor(100);
        }
        assertTrue(VideoDbOperator.queryRecord("films-new-2").isFavorite());
        Activity favourites = launch(new Intent(app(), BookmarkActivity.class));
        assertTrue(StartTest.shows(favourites, "Iron Bridge"));
    }

    /** Favourites (a BaseActivity) reports each resume and pause to the analytics agent once. */
    @Test
    public void favouritesResumeAndPauseAreReportedOnce() {
        tvBox();
        Activity favourites = launch(new Intent(app(), BookmarkActivity.class));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(favourites);
        int resumes = 0;
        int pauses = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            resumes += item.msg.equals("resume " + favourites) ? 1 : 0;
            pauses += item.msg.equals("pause " + favourites) ? 1 : 0;
        }
        assertEquals(1, resumes);
        assertEquals(1, pauses);
    }

    /** The pause ads that the player has been handed. */
    static java.util.List<?> adIds(PauseAdView view) {
        try {
            java.lang.reflect.Field ids = PauseAdView.class.getDeclaredField("mAdIdList");
            ids.setAccessible(true);
            return (java.util.List<?>) ids.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The ad screen shows the splash until it has fetched its ad (first start) and downloaded the
     * ad's image (second start); then it shows the image from the image cache.
     */
    @Test
    public void adScreenShowsTheFetchedAd() {
        tvBox();
        Activity first = launch(new Intent(app(), AdActivity.class));
        AdInfo ad = null;
        for (int i = 0; i < 50 && ad == null; i++) {
            waitFor(100);
            ad = AdConfig.getAdConfig(app());
        }
        assertNotNull(ad);
        assertEquals("Spring sale", ad.title);
        first.finish();
        Activity second = launch(new Intent(app(), AdActivity.class));
        Bitmap cached = null;
        for (int i = 0; i < 50 && cached == null; i++) {
            waitFor(100);
            cached = CacheManager.getInstance(app()).getBitmap(ad.imageUrl, true);
        }
        assertNotNull(cached);
        assertNotSame(cached, ((BitmapDrawable) ((ImageView) second.findViewById(R.id.ad_view)).getDrawable()).getBitmap());
        second.finish();
        Activity third = launch(new Intent(app(), AdActivity.class));
        assertSame(cached, ((BitmapDrawable) ((ImageView) third.findViewById(R.id.ad_view)).getDrawable()).getBitmap());
    }

    /** Plays a programme on the play screen for twelve seconds. */
    static void playFor(String programId, int categoryId) {
        Activity player = launch(play(programId, categoryId));
        VideoViewLayout video = player.findViewById(R.id.video_layout);
        for (int i = 0; i < 30 && !video.isPlaying(); i++) {
            idle(1);
        }
        idle(12);
        player.finish();
        idle(1);
    }

    /**
     * The history screens list what was played and liked: the home screen's "History" action and
     * History both list what was played; a liked film is under Favourites, a liked series under
     * Following; MENU on a list asks, and after the countdown clears it.
     */
    @Test
    public void historyScreensShowWhatWasPlayedAndClearIt() {
        tvBox();
        playFor("films-new-1", 1);
        playFor("kids-shows-2", 4);
        Activity myFavor = launch(new Intent("alvilin.intent.action.LIVE_VIDEO_PROGRAM_MY_FAVOR")
                .setPackage(app().getPackageName()));
        assertTrue(StartTest.shows(myFavor, "Sky Friends"));
        myFavor.finish();
        Activity history = launch(new Intent(app(), HistoryActivity.class));
        assertTrue(StartTest.shows(history, "Paper Moon"));
        assertTrue(StartTest.shows(history, "Sky Friends"));
        history.finish();
        // what the programme page's favourite button writes: the like state, and is_movie from
        // the programme's details (a film, a series)
        for (String id : new String[] {"films-new-1", "kids-shows-2"}) {
            Bookmark record = VideoDbOperator.queryRecord(id);
            record.favorite = 1;
            record.finished = id.startsWith("films") ? 1 : 0;
            VideoDbOperator.addOrUpdateRecord(record);
        }
        for (int i = 0; i < 50 && VideoDbOperator.getFavCount() + VideoDbOperator.getChaseDramaCount() < 2; i++) {
            waitFor(100);
        }
        Activity favourites = launch(new Intent(app(), BookmarkActivity.class));
        assertTrue(StartTest.shows(favourites, "Paper Moon"));
        assertFalse(StartTest.shows(favourites, "Sky Friends"));
        favourites.finish();
        Activity following = launch(new Intent(app(), ChaseDramaActivity.class));
        assertTrue(StartTest.shows(following, "Sky Friends"));
        assertFalse(StartTest.shows(following, "Paper Moon"));
        clearWithMenu(following);
        assertEquals(0, VideoDbOperator.getChaseDramaCount());
        assertEquals(1, VideoDbOperator.getFavCount());
    }

    /** MENU on a history list asks, and after the countdown the list is empty. */
    static void clearWithMenu(Activity list) {
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle(4);
        GridView grid = list.findViewById(R.id.gw_content);
        for (int i = 0; i < 50 && grid.getAdapter().getCount() > 0; i++) {
            waitFor(100);
        }
        assertEquals(0, grid.getAdapter().getCount());
    }

    /**
     * The home screen's "History" list deletes one item: MENU on the focused item turns on delete
     * mode, and clicking the item removes it from the list and its record from the store; the
     * other item stays.
     */
    @Test
    public void historyDeletesOneItem() {
        tvBox();
        playFor("films-new-1", 1);
        playFor("kids-shows-2", 4);
        // a remote control, no touch screen
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Activity myFavor = launch(new Intent("alvilin.intent.action.LIVE_VIDEO_PROGRAM_MY_FAVOR")
                .setPackage(app().getPackageName()));
        assertTrue(StartTest.shows(myFavor, "Paper Moon"));
        View item = itemShowing(myFavor.getWindow().getDecorView(), "Paper Moon");
        assertTrue(item.requestFocus());
        myFavor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        myFavor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        item.performClick();
        assertTrue(SettingsJobsTest.waitFor(10, () -> VideoDbOperator.queryRecord("films-new-1") == null));
        assertNotNull(VideoDbOperator.queryRecord("kids-shows-2"));
        assertTrue(SettingsJobsTest.waitFor(10, () -> itemShowing(myFavor.getWindow().getDecorView(), "Paper Moon") == null));
        assertTrue(StartTest.shows(myFavor, "Sky Friends"));
    }

    /** The list item (a child of a RecyclerView) that shows the text, or null. */
    static View itemShowing(View view, String text) {
        if (view instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                java.util.List<String> texts = new java.util.ArrayList<>();
                StartTest.collect(list.getChildAt(i), texts);
                if (texts.contains(text)) {
                    return list.getChildAt(i);
                }
            }
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = itemShowing(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The purchase history is for a signed-in account: signed out, it closes; the VIP account
     * screen's purchases button opens it for the signed-in account, which bought nothing (billing
     * answers unpaid), and it shows its empty notice.
     */
    @Test
    public void purchaseHistoryOfTheSignedInAccount() throws Exception {
        tvBox();
        com.alvilin.base.setting.ApplicationInfo.sContext = null;
        com.alvilin.base.setting.ApplicationInfo.init(RuntimeEnvironment.getApplication());
        try {
            Activity signedOut = launch(new Intent(app(), TvodHistoryActivity.class));
            assertTrue(signedOut.isFinishing());
            // the application's start loads the URL parameters under the context set above
            com.alvilin.critical.urlparams.UrlParamsManager.getInstance().start2();
            assertTrue(SettingsJobsTest.waitForServer(20,
                    () -> com.alvilin.critical.urlparams.UrlParamsModel.getHttpUrl("user_info") != null));
            // the phone opens the code that the VIP account screen asks for (a screen of an
            // earlier test may still hold another)
            String base = server.getBaseUrl();
            java.util.Set<String> earlier = new java.util.HashSet<>(server.signIn().codes(base).keySet());
            Activity vip = SettingsJobsTest.startAction("alvilin.intent.action.VIDEO_VIP_ACCOUNT");
            java.util.Map<String, String> codes = new java.util.HashMap<>();
            assertTrue(SettingsJobsTest.waitForServer(20, () -> {
                codes.putAll(server.signIn().codes(base));
                codes.keySet().removeAll(earlier);
                return !codes.isEmpty();
            }));
            SettingsJobsTest.get(codes.values().iterator().next());
            assertTrue(SettingsJobsTest.waitForServer(20, () -> vip.findViewById(R.id.account_info).getVisibility() == View.VISIBLE
                    && SettingsJobsTest.text(vip, R.id.vip_state).equals(vip.getString(R.string.user_not_vip))));
            vip.findViewById(R.id.btn_watch_record).performClick();
            Intent next = shadowOf(vip).getNextStartedActivity();
            assertEquals(TvodHistoryActivity.class.getName(), next.getComponent().getClassName());
            Activity purchases = launch(next);
            assertTrue(SettingsJobsTest.waitForServer(20, () -> View.VISIBLE == purchases.findViewById(R.id.error_text_view)
                    .getVisibility()));
            assertEquals("\u60a8\u8fd8\u6ca1\u6709\u8d2d\u4e70\u8fc7\u5f71\u7247",
                    SettingsJobsTest.text(purchases, R.id.error_text_view));
            assertFalse(purchases.isFinishing());
        } finally {
            com.alvilin.base.setting.ApplicationInfo.sContext = null;
        }
    }

    /**
     * The voice assistant's play control (VOICE_PLAY_CONTROL), which the programme page registers,
     * pauses the page's player; a seek without its time is ignored.
     */
    @Test
    public void voiceControlPausesTheProgrammePagesPlayer() {
        tvBox();
        Activity page = launch(new Intent(app(), ProgramInfoActivity.class).putExtra("intent.extra.PROGRAM_ID", "films-new-1")
                .putExtra("intent.extra.CATEGORY_ID", 1));
        LiveVideoView player = page.findViewById(R.id.video_play_main_view);
        for (int i = 0; i < 100 && player.getCurrentPosition() < 2000; i++) {
            waitFor(100);
        }
        assertTrue(player.isPlaying());
        app().sendBroadcast(new Intent("com.alvilin.livevideo.VOICE_PLAY_CONTROL").putExtra("intent.extra.operation", 1));
        idle(1);
        assertTrue(player.isPlaying());
        app().sendBroadcast(new Intent("com.alvilin.livevideo.VOICE_PLAY_CONTROL").putExtra("intent.extra.operation", 5));
        idle(1);
        assertFalse(player.isPlaying());
        page.finish();
    }

    /**
     * Over a playing programme page, whose player's bottom bar then shows: the voice control's seek
     * (op 1, time 60) moves the player 60 s on, and History's MENU, after the countdown, clears the
     * list and the play records.
     */
    @Test
    public void voiceSeekAndHistoryClearOverAPlayingProgrammePage() {
        tvBox();
        playFor("films-new-1", 1);
        Activity page = launch(new Intent(app(), ProgramInfoActivity.class).putExtra("intent.extra.PROGRAM_ID", "films-new-1")
                .putExtra("intent.extra.CATEGORY_ID", 1));
        LiveVideoView player = page.findViewById(R.id.video_play_main_view);
        for (int i = 0; i < 100 && player.getCurrentPosition() < 2000; i++) {
            waitFor(100);
        }
        int before = player.getCurrentPosition();
        app().sendBroadcast(new Intent("com.alvilin.livevideo.VOICE_PLAY_CONTROL").putExtra("intent.extra.operation", 1)
                .putExtra("intent.extra.time", 60));
        idle(1);
        assertEquals(before / 1000 + 60, player.getCurrentPosition() / 1000);
        Activity history = launch(new Intent(app(), HistoryActivity.class));
        assertTrue(StartTest.shows(history, "Paper Moon"));
        clearWithMenu(history);
        assertNull(VideoDbOperator.queryRecord("films-new-1"));
    }

    /**
     * On a series' page, the voice assistant's next (op 7) past the last episode switches nothing;
     * its previous (op 8) then still goes back an episode.
     */
    @Test
    public void previousEpisodeAfterNextPastTheLast() {
        tvBox();
        Activity page = launch(new Intent(app(), ProgramInfoActivity.class).putExtra("intent.extra.PROGRAM_ID", "kids-shows-1")
                .putExtra("intent.extra.CATEGORY_ID", 4));
        LiveVideoView player = page.findViewById(R.id.video_play_main_view);
        for (int i = 0; i < 100 && player.getCurrentPosition() < 2000; i++) {
            waitFor(100);
        }
        VideoPlayFragment fragment = (VideoPlayFragment) page.getFragmentManager().findFragmentById(R.id.video_area);
        for (int i = 0; i < 3; i++) {
            app().sendBroadcast(new Intent("com.alvilin.livevideo.VOICE_PLAY_CONTROL").putExtra("intent.extra.operation", 7));
            idle(1);
        }
        assertEquals(2, fragment.getCurrentEpisodeIndex());
        app().sendBroadcast(new Intent("com.alvilin.livevideo.VOICE_PLAY_CONTROL").putExtra("intent.extra.operation", 8));
        idle(1);
        assertEquals(1, fragment.getCurrentEpisodeIndex());
        page.finish();
    }

    /**
     * A series resumed at its second episode stays on it when the programme's episode list comes
     * again (as its later pages bring it) before the player has saved its place.
     */
    @Test
    public void resumedEpisodeKeptWhenTheEpisodeListComesAgain() throws Exception {
        tvBox();
        Bookmark saved = new Bookmark();
        saved.key = "kids-shows-1";
        saved.typeCode = 4;
        saved.rank = 1;
        saved.playCount = 2;
        saved.progress = 30000;
        VideoDbOperator.addOrUpdateRecord(saved);
        Activity page = launch(new Intent(app(), ProgramInfoActivity.class).putExtra("intent.extra.PROGRAM_ID", "kids-shows-1")
                .putExtra("intent.extra.CATEGORY_ID", 4));
        assertTrue(SettingsJobsTest.waitForServer(20, () -> ReflectionHelpers.getField(page, "mProgram") != null));
        VideoPlayFragment fragment = (VideoPlayFragment) page.getFragmentManager().findFragmentById(R.id.video_area);
        ((ProgramInfoActivity) page).onDataLoadSuccess(1, ReflectionHelpers.getField(page, "mProgram"));
        idle(1);
        assertEquals(1, fragment.getCurrentEpisodeIndex());
        page.finish();
    }

    /**
     * A push-state change that the backend hands over on its own thread ends the programme page's
     * playback on the UI thread, so the page goes on to its recommendations.
     */
    @Test
    public void pushStateEndsPlaybackOnTheUiThread() throws Exception {
        tvBox();
        Activity page = launch(new Intent(app(), ProgramInfoActivity.class).putExtra("intent.extra.PROGRAM_ID", "films-new-1")
                .putExtra("intent.extra.CATEGORY_ID", 1));
        LiveVideoView player = page.findViewById(R.id.video_play_main_view);
        for (int i = 0; i < 100 && player.getCurrentPosition() < 2000; i++) {
            waitFor(100);
        }
        ((VideoPlayFragment) page.getFragmentManager().findFragmentById(R.id.video_area)).registerCallbacksAndSyncDatasToBackendService();
        Thread backend = new Thread(() -> {
            try {
                AlvilinApplication.getBackend().setWeixinEnabled(true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        backend.start();
        backend.join();
        assertTrue(player.isPlaying());
        idle(1);
        assertFalse(player.isPlaying());
        assertEquals(RecommendActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.finish();
    }

    /** A programme the server does not know shows the failure notice instead of playing. */
    @Test
    public void unknownProgrammeShowsTheFailureNotice() {
        tvBox();
        Activity player = launch(play("no-such-programme", 1));
        assertTrue(StartTest.shows(player, app().getString(R.string.loading_program_failed)));
    }

    /** The next and previous episode keys on a programme that never loaded leave the screen running. */
    @Test
    public void episodeKeysBeforeTheProgrammeLoaded() {
        tvBox();
        Activity player = launch(play("no-such-programme", 1));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        assertFalse(player.isFinishing());
    }

    /** Letters typed on the search page find the programmes whose word initials they are. */
    @Test
    public void typedLettersFindTheirProgrammes() {
        tvBox();
        Activity search = launch(new Intent("alvilin.intent.action.MY_BOX.SEARCH").setPackage(app().getPackageName()));
        assertTrue(StartTest.shows(search, "Iron Bridge"));
        search.onKeyDown(KeyEvent.KEYCODE_P, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_P));
        search.onKeyDown(KeyEvent.KEYCODE_M, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_M));
        assertTrue(StartTest.shows(search, app().getString(R.string.program_search_result, 1)));
        assertTrue(StartTest.shows(search, "Paper Moon"));
    }

    /** A keyword handed to the search page is searched when it opens. */
    @Test
    public void handedKeywordIsSearched() {
        tvBox();
        Activity search = launch(new Intent("alvilin.intent.action.MY_BOX.SEARCH").setPackage(app().getPackageName())
                .putExtra(SearchActivity.PARAMETER_KEYWORD, "pm"));
        assertTrue(StartTest.shows(search, app().getString(R.string.program_search_result, 1)));
    }

    /** The voice assistant's answer (from the search server) opens the voice result page with its programmes. */
    @Test
    public void voiceSearchAnswerOpensTheResultPage() throws Exception {
        tvBox();
        String answer;
        try (InputStream in = new URL(server.getBaseUrl() + "/api/vodplay/search?pinyin=t").openStream()) {
            answer = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        JSONObject found = new JSONObject(answer);
        JSONObject request = new JSONObject().put("count", String.valueOf(found.getInt("count")))
                .put("data", found.getJSONArray("items"));
        String data = new JSONObject().put("recognizerResultText", "t").put("requestResultText", request.toString())
                .toString();
        app().sendBroadcast(new Intent("com.alvilin.livevideo.VOICE_SEARCH_RESULT").setPackage(app().getPackageName())
                .putExtra("intent.extra.data", data));
        idle(1);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("alvilin.intent.action.VOICE_SEARCH_RESULT", shown.getAction());
        Activity page = launch(shown.setPackage(app().getPackageName()));
        assertEquals(VoiceSearchResultActivity.class, page.getClass());
        assertTrue(StartTest.shows(page, found.getJSONArray("items").getJSONObject(0).getString("title")));
    }

    /** An empty voice answer leaves the result page with its message. */
    @Test
    public void emptyVoiceAnswerShowsTheMessage() {
        tvBox();
        Activity page = launch(new Intent("alvilin.intent.action.VOICE_SEARCH_RESULT").setPackage(app().getPackageName())
                .putExtra("intent.extra.data", ""));
        assertTrue(StartTest.shows(page, app().getString(R.string.reset_recommend_fail)));
    }
}
