package com.alvilin.common.api.impl.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypesParsingTest {

    @Test
    public void subtitlesFromServerJson() throws Exception {
        JSONArray array = new JSONArray("[{\"title\":\"Director\",\"action\":\"search\",\"value\":[\"Ann\",\"\",\"Bo\"]},"
                + "\"not an object\",{\"title\":\"Cast\"}]");
        List<Subtitle> subtitles = Subtitle.parseList(array);
        assertEquals(2, subtitles.size());
        assertEquals("search", subtitles.get(0).action);
        assertEquals(Arrays.asList("Ann", "Bo"), subtitles.get(0).values);
        assertEquals(0, subtitles.get(1).values.size());
        assertNull(Subtitle.parseList(new JSONArray()));
        assertNull(Subtitle.parseList(null));
    }

    @Test
    public void sourcesOrderAndPlayArgs() throws Exception {
        Sources hd = source("youku", 2, 5);
        Sources blue = source("qq", 4, 9);
        Sources hdFirst = source("iqiyi", 2, 1);
        Sources noSite = source("", 1, 0);
        List<Sources> list = new ArrayList<Sources>(Arrays.asList(hd, blue, hdFirst, noSite));
        Collections.sort(list);
        assertEquals(Arrays.asList(noSite, blue, hdFirst, hd), list);

        hd.parseArgs(new JSONObject("{\"site\":\"youku\",\"source\":\"http://v.example/1\",\"episode_parse_method\":3,\"duration\":600}"));
        JSONObject args = hd.getVideoSource("", 1);
        assertFalse(args.has("play_url"));
        assertEquals(3, args.getInt("parse_method"));
        assertEquals(2, args.getInt("definitions"));
        assertEquals("http://v.example/1", args.getString("origin_url"));
        assertEquals(1, args.getInt("is_check_cache"));
        assertEquals(600, args.getJSONObject("origin_content").getLong("duration"));
        assertEquals("http://p/1", hd.getVideoSource("http://p/1", 0).getString("play_url"));
    }

    private static Sources source(String site, int definition, int sortNumber) {
        Sources s = new Sources();
        s.site = site;
        s.alvilin_definition = definition;
        s.sortNumber = sortNumber;
        return s;
    }

    @Test
    public void episodeKeepsTheBestDefinitionOfAnotherSite() {
        Episode episode = new Episode();
        episode.sources = new ItemList<Source>();
        episode.sources.add(site("qq", 4));
        episode.sources.add(site("youku", 2));
        assertEquals(0, episode.indexOfSource("youku", 4));
        assertEquals(1, episode.indexOfSource("youku", 2));
    }

    private static Source site(String name, int definition) {
        Source s = new Source();
        s.site = name;
        s.definition = definition;
        return s;
    }
}
