package com.alvilin.livevideo.program.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendListTest {

    @Test
    public void itemsAreReadAndNonObjectsSkipped() throws Exception {
        JSONObject json = new JSONObject("{\"items\":[{\"action\":\"program\",\"title\":\"A\",\"url\":\"u1\",\"focus\":1},"
                + "\"text\",{\"title\":\"B\"}]}");
        RecommendList list = RecommendList.parse(json);
        assertEquals(2, list.items.size());
        assertEquals("program", list.items.get(0).action);
        assertEquals("u1", list.items.get(0).url);
        assertEquals(1, list.items.get(0).focus);
        assertEquals("B", list.items.get(1).title);
        assertSame(json, list.json);

        assertEquals(0, RecommendList.parse(new JSONObject("{\"items\":[]}")).items.size());
        assertNull(RecommendList.parse(new JSONObject("{}")));
        assertNull(RecommendList.parse(null));
    }
}
