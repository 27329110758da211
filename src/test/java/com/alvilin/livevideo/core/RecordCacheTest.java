package com.alvilin.livevideo.core;

import static org.junit.Assert.assertEquals;

import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.critical.params.OnlineParamsManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordCacheTest {
    private Object savedParams;
    private boolean saved;

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A fresh cache reading the given online "post_request_config" (null: none). */
    private RecordCache cache(String config) throws Exception {
        Hashtable<String, String> params = new Hashtable<>();
        if (config != null) params.put("post_request_config", config);
        params.put("unused", "x");
        if (!saved) savedParams = field(OnlineParamsManager.class, "sParameters").get(null);
        saved = true;
        field(OnlineParamsManager.class, "sParameters").set(null, params);
        field(RecordCache.class, "instance").set(null, null);
        return RecordCache.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        field(OnlineParamsManager.class, "sParameters").set(null, savedParams);
        field(RecordCache.class, "instance").set(null, null);
    }

    private static Bookmark watched(String key, int source, long duration, long playTime) {
        Bookmark b = new Bookmark();
        b.key = key;
        b.sourceType = source;
        b.duration = duration;
        b.playTime = playTime;
        return b;
    }

    @Test
    public void watchedProgramsAreGroupedBySourceLongestFirst() throws Exception {
        RecordCache cache = cache(null);
        Bookmark off = watched("off", 1, 900, 900), done = watched("done", 1, 0, 0);
        off.enabled = 0;
        done.finished = 1;
        cache.updateRecords(new ArrayList<>(Arrays.asList(watched("short", 1, 300, 100), off, done,
                watched("glance", 1, 600, 30), watched("long", 1, 900, 0), watched("nodur", 1, 0, 50),
                watched("other", 2, 100, 100))));
        // 30 of 600 is under the default 10 %; no duration and not finished: left out
        assertEquals("[\"long\",\"short\",\"done\"]", cache.getRecords(1));
        assertEquals("[\"other\"]", cache.getRecords(2));
        assertEquals("[]", cache.getRecords(3));
        // a later list without source 2 leaves that source's ids as they were
        cache.updateRecords(new ArrayList<>(Arrays.asList(watched("new", 1, 50, 50))));
        assertEquals("[\"new\"]", cache.getRecords(1));
        assertEquals("[\"other\"]", cache.getRecords(2));
        cache.updateRecords(null);
        assertEquals("[\"new\"]", cache.getRecords(1));
    }

    @Test
    public void onlineLimitsCapTheListAndRaiseTheShare() throws Exception {
        RecordCache cache = cache("{\"max_history_record_count\":2,\"min_duration_percent\":0.5}");
        // "a" (40 %) is the longest but under half watched; of the rest the two longest stay
        cache.updateRecords(new ArrayList<>(Arrays.asList(watched("b", 1, 200, 150), watched("a", 1, 500, 200),
                watched("c", 1, 300, 200), watched("d", 1, 400, 400))));
        assertEquals("[\"d\",\"c\"]", cache.getRecords(1));

        // values out of range fall back to 200 records and 10 %
        cache = cache("{\"max_history_record_count\":-1,\"min_duration_percent\":2}");
        cache.updateRecords(new ArrayList<>(Arrays.asList(watched("a", 1, 100, 10), watched("b", 1, 200, 10),
                watched("c", 1, 300, 200))));
        assertEquals("[\"c\",\"a\"]", cache.getRecords(1));
    }
}
