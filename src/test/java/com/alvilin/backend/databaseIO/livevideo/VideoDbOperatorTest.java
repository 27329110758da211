package com.alvilin.backend.databaseIO.livevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.videodb.VideoDbHelper;

import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.providers.VideoProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Play records (history, favourites, followed series) written in the background and read back. */
@RunWith(RobolectricTestRunner.class)
public class VideoDbOperatorTest {

    @Before
    public void provider() {
        Robolectric.setupContentProvider(VideoProvider.class, VideoProvider.AUTHORITY);
        // the database helper is process-wide: start from an empty table
        RuntimeEnvironment.getApplication().getContentResolver().delete(VideoProvider.CONTENT_RECORD, null, null);
    }

    private static Bookmark record(String key, long progress, int liked, int movie) {
        Bookmark b = new Bookmark();
        b.key = key;
        b.image = "Title " + key;
        b.progress = progress;
        b.favorite = liked;
        b.finished = movie;
        return b;
    }

    private static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue("write not seen", done.call());
    }

    @Test
    public void playProgressIsStoredAndUpdated() throws Exception {
        Bookmark first = record("p1", 5000, 0, 1);
        first.lastUpdate = 3;
        first.tagIds = Arrays.asList(1, 4);
        VideoDbOperator.addOrUpdateRecord(first);
        // under a second of progress is not kept
        VideoDbOperator.addOrUpdateRecord(record("p2", 999, 0, 1));
        until(() -> VideoDbOperator.queryRecord("p1") != null);
        Bookmark stored = VideoDbOperator.queryRecord("p1");
        assertEquals("Title p1", stored.image);
        assertEquals(Arrays.asList(1, 4), stored.tagIds);
        assertEquals(first.lastPlayTime, stored.lastPlayTime);

        Bookmark again = record("p1", 9000, 0, 1);
        again.lastUpdate = 1;
        VideoDbOperator.addOrUpdateRecord(again);
        until(() -> VideoDbOperator.queryRecord("p1").progress == 9000);
        stored = VideoDbOperator.queryRecord("p1");
        // the newer play gets a later time; the position weight keeps the larger value
        assertTrue(stored.lastPlayTime > first.lastPlayTime);
        assertEquals(3, stored.lastUpdate);
        assertNull(VideoDbOperator.queryRecord("p2"));
        assertEquals(1, VideoDbOperator.getHistoryCount());
        assertEquals(1, VideoDbOperator.queryRecords(new ArrayList<>(Arrays.asList("p1", "it's", "none"))).size());
        assertNull(VideoDbOperator.queryRecords(new ArrayList<String>()));
    }

    @Test
    public void clearingHistoryKeepsFavouritesAndUnlikingKeepsHistory() throws Exception {
        VideoDbOperator.addOrUpdateRecord(record("movie", 5000, 1, 1));
        VideoDbOperator.addOrUpdateRecord(record("seen", 5000, 0, 0));
        VideoDbOperator.addOrUpdateRecord(record("series", 5000, 1, 0));
        until(() -> VideoDbOperator.queryAllRecordIds().size() == 3);
        assertEquals(1, VideoDbOperator.getFavCount());
        assertEquals(1, VideoDbOperator.getChaseDramaCount());
        assertEquals(3, VideoDbOperator.getHistoryCount());

        // unfollowing a series with progress keeps it as history
        VideoDbOperator.deleteFavoriteRecord(VideoDbOperator.queryRecord("series"));
        until(() -> VideoDbOperator.getChaseDramaCount() == 0);
        assertEquals(0, VideoDbOperator.queryRecord("series").favorite);
        assertEquals(3, VideoDbOperator.getHistoryCount());

        // clearing the history deletes unliked rows and only marks the liked movie as cleared
        VideoDbOperator.deleteAllHistoryRecords();
        until(() -> VideoDbOperator.getHistoryCount() == 0);
        assertEquals(Collections.singletonList("movie"), VideoDbOperator.queryAllRecordIds());
        Bookmark movie = VideoDbOperator.queryRecord("movie");
        assertEquals(-1, movie.progress);
        assertEquals(1, VideoDbOperator.getFavCount());

        // unliking a record with no history left removes it
        VideoDbOperator.deleteFavoriteRecord(movie);
        until(() -> VideoDbOperator.queryAllRecordIds().isEmpty());
    }

    @Test
    public void databaseOfVersion15WithAnEmptyOldRecordTableIsUpgraded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Field instance = VideoDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app.deleteDatabase("alvilin_video.db");
        SQLiteDatabase old = app.openOrCreateDatabase("alvilin_video.db", 0, null);
        old.execSQL("CREATE TABLE record(id TEXT PRIMARY KEY, title TEXT)");
        old.setVersion(15);
        old.close();
        try {
            SQLiteDatabase db = VideoDbHelper.getInstance(app).getWritableDatabase();
            assertEquals(21, db.getVersion());
            assertEquals(0, DatabaseUtils.queryNumEntries(db, "record_v2"));
        } finally {
            VideoDbHelper helper = (VideoDbHelper) instance.get(null);
            if (helper != null) {
                helper.close();
            }
            instance.set(null, null);
        }
    }
}
