package com.alvilin.livevideo.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.livevideo.util.DataHelper;
import com.alvilin.providers.VideoProvider;

import app.parameter.ParameterAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFavorControllerTest {
    private static final String LABELS = "{\"sites\":[{\"site\":\"s\",\"title\":\"S\"}],\"definitions\":[{\"definition\":1,\"title\":\"SD\"}],"
            + "\"video_history_labels\":[{\"index\":2,\"title\":\"Films\",\"action\":\"fav\"},{\"index\":0,\"title\":\"All\",\"action\":\"all\"},"
            + "{\"index\":1,\"title\":\"History\",\"action\":\"history\"},{\"index\":3,\"title\":\"Series\",\"action\":\"chase_drama\"}]}";
    private Field agent;
    private Object savedAgent;
    private final Map<Integer, List<Bookmark>> pages = new TreeMap<>();

    @After
    public void tearDown() throws Exception {
        agent.set(null, savedAgent);
    }

    private static void row(String id, long position, int liked, int movie, int cleared, long time, String episode) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("last_position", position);
        row.put("like_state", liked);
        row.put("is_movie", movie);
        row.put("cleared_history", cleared);
        row.put("update_time", 1600000000000L + time);
        row.put("pos_weight", time); // weights in the same order: the one-time reorder keeps it
        row.put("episode_title", episode);
        RuntimeEnvironment.getApplication().getContentResolver().insert(VideoProvider.CONTENT_RECORD, row);
    }

    private String keys(int tab) {
        StringBuilder sb = new StringBuilder();
        for (Bookmark b : pages.get(tab)) sb.append(b.key);
        return sb.toString();
    }

    private void refresh(MyFavorController controller, int tabs) throws InterruptedException {
        pages.clear();
        controller.requestRefresh(-1);
        for (int i = 0; i < 200 && pages.size() < tabs; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tabsShowTheirRecordsNewestFirstAndRemovalsFollowTheTab() throws Exception {
        ApplicationInfo.sContext = null;
        ApplicationInfo.init(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(VideoProvider.class, VideoProvider.AUTHORITY);
        // the provider's database helper outlives a test: start from an empty table
        RuntimeEnvironment.getApplication().getContentResolver().delete(VideoProvider.CONTENT_RECORD, null, null);
        agent = ParameterAgent.class.getDeclaredField("instance");
        agent.setAccessible(true);
        savedAgent = agent.get(null);
        Method parse = ParameterAgent.class.getDeclaredMethod("parseParameters", String.class);
        parse.setAccessible(true);
        agent.set(null, parse.invoke(null, LABELS));
        row("h", 5000, 0, 0, 0, 100, "Episode 1234567"); // watched, not liked
        row("f", 65000, 1, 1, 0, 300, null);               // liked film, with history
        row("s", 4000, 1, 0, 1, 200, "Ep 3");             // followed series, history cleared

        MyFavorController controller = new MyFavorController(RuntimeEnvironment.getApplication());
        final boolean[] loading = new boolean[1];
        controller.setListener(new MyFavorController.MyFavorListener() {
            public void onRefreshPageData(int index, ArrayList<DataHelper.DataWrapper> data) {
                List<Bookmark> list = new ArrayList<>();
                for (DataHelper.DataWrapper w : data) list.add(w.getBookmark());
                pages.put(index, list);
            }
            public void onRefreshPageDataAfterData(int index, ArrayList<DataHelper.DataWrapper> data) { }
            public void onShowLoadingView() { loading[0] = true; }
        });
        controller.setTabCount(4);
        assertEquals(Arrays.asList("All", "History", "Films", "Series"), controller.getTitles());
        refresh(controller, 4);
        assertTrue(loading[0]);
        assertEquals("fsh", keys(0));
        assertEquals("fh", keys(1));
        assertEquals("f", keys(2));
        assertEquals("s", keys(3));
        // a film shows where it stopped, a series episode its (short) name, once though it is in two tabs
        assertEquals("Watched up to 1分5秒", pages.get(0).get(0).tag);
        assertEquals("Watched up to Episode 4567", pages.get(0).get(2).subtitle);

        // unfollowing a series without history deletes it; in History an unliked record is
        // deleted, a liked one only has its history cleared
        controller.saveItem(new DataHelper.DataWrapper(pages.get(3).get(0)), 3);
        controller.saveItem(new DataHelper.DataWrapper(pages.get(1).get(0)), 1);
        controller.saveItem(new DataHelper.DataWrapper(pages.get(1).get(1)), 1);
        for (int i = 0; i < 200 && VideoDbOperator.queryAllRecordIds().size() > 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("f"), VideoDbOperator.queryAllRecordIds());
        assertTrue(VideoDbOperator.queryRecord("f").isVip());
        refresh(controller, 4);
        assertEquals("f", keys(0));
        assertEquals("", keys(1));
        assertEquals("f", keys(2));
        controller.release();
    }
}
