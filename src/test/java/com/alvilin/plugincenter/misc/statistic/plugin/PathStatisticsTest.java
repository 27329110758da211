package com.alvilin.plugincenter.misc.statistic.plugin;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PathStatisticsTest {
    @Test
    public void pathsAndTheirEventsForTheAgent() {
        List<String> names = PathStatistics.getInstance().getPathNames();
        assertEquals(12, names.size());
        assertEquals("主页_搜索", names.get(0));
        assertEquals("演员关联", names.get(11));
        Map<String, List<String>> events = PathStatistics.getInstance().getPathEvents();
        assertEquals(names.size(), events.size());
        assertEquals(Arrays.asList("电影_搜索_列表", "电影_搜索_详情", "电影_搜索_播放"), events.get("电影_搜索"));
        assertEquals(Arrays.asList("大家都在看_点击", "大家都在看_详情", "大家都在看_播放"), events.get("大家都在看"));
    }
}
