package com.alvilin.plugincenter.misc.sourcesorter;

import static org.junit.Assert.assertEquals;

import com.alvilin.common.api.impl.types.Sources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}
