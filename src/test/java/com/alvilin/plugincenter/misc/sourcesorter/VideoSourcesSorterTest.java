package com.alvilin.plugincenter.misc.sourcesorter;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.plugincenter.livevideo.AbstractSourcesSorter;
import com.alvilin.providers.VideoProvider;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoSourcesSorterTest {
    private final VideoSourcesSorter sorter = new VideoSourcesSorter(RuntimeEnvironment.getApplication());
    private static final List<String> SERVER_ORDER = Arrays.asList("a", "b", "c", "d", "e");

    private static List<Sources> sources(String... sites) {
        List<Sources> list = new ArrayList<Sources>();
        for (String site : sites) {
            Sources s = new Sources();
            s.site = site;
            list.add(s);
        }
        return list;
    }

    private static String sites(List<Sources> list) {
        StringBuilder b = new StringBuilder();
        for (Sources s : list) {
            b.append(s.site);
        }
        return b.toString();
    }

    @Test
    public void sourcesFollowServerGroupsShuffledWithinEachGroup() {
        // too few logged plays: only the server order counts
        List<Sources> list = sources("e", "d", "c", "b", "a");
        sorter.sort(list, SERVER_ORDER, "1:4");
        String order = sites(list);
        assertEquals(new HashSet<String>(Arrays.asList("a", "b", "c")),
                new HashSet<String>(Arrays.asList(order.substring(0, 3).split(""))));
        assertEquals(new HashSet<String>(Arrays.asList("d", "e")),
                new HashSet<String>(Arrays.asList(order.substring(3).split(""))));
        assertEquals(4 + 5, list.get(3).sortNumber + list.get(4).sortNumber);
    }

    @Test
    public void orderRules() {
        // one group keeps every site, a higher definition still goes first
        List<Sources> list = sources("a", "b", "c");
        list.get(2).alvilin_definition = 4;
        sorter.sort(list, Arrays.asList("a", "b", "c"), "1:2:3");
        assertEquals("cab", sites(list));
        // no group string, or no server order: the list is left as it came
        list = sources("c", "a");
        sorter.sort(list, SERVER_ORDER, "1");
        sorter.sort(list, new ArrayList<String>(), "1:3");
        assertEquals("ca", sites(list));
    }

    @Test
    public void sitesPlayedMostGoFirstOnceEnoughPlaysAreLogged() throws Exception {
        Robolectric.setupContentProvider(VideoProvider.class, VideoProvider.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String[][] plays = {{"v1", "c"}, {"v2", "c"}, {"v3", "a"}, {"v4", ""}};
        for (String[] play : plays) {
            ContentValues row = new ContentValues();
            row.put("id", play[0]);
            row.put("site", play[1]);
            row.put("total_play_time", 60L);
            resolver.insert(VideoProvider.CONTENT_RECORD, row);
        }
        Field min = AbstractSourcesSorter.class.getDeclaredField("MIN_PLAY_LOG_NUMBER");
        min.setAccessible(true);
        int old = min.getInt(null);
        try {
            // three plays with a site: the log counts, the rest follow in server order
            min.setInt(null, 3);
            List<Sources> list = sources("d", "c", "b", "a");
            sorter.sort(list, Arrays.asList("a", "b", "c", "d"), "1:2:3:4");
            assertEquals("cabd", sites(list));
            min.setInt(null, 4);
            sorter.sort(list, Arrays.asList("a", "b", "c", "d"), "1:2:3:4");
            assertEquals("abcd", sites(list));
        } finally {
            min.setInt(null, old);
        }
    }
}
