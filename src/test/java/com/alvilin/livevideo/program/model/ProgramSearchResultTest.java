package com.alvilin.livevideo.program.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramSearchResultTest {

    @Test
    public void searchResultReadsProgramsAndActors() {
        ProgramSearchResult result = ProgramSearchResult.parse("{\"count\":12,\"items\":[{\"_id\":\"v1\",\"title\":\"A\"},3],"
                + "\"actors\":{\"count\":5,\"items\":[{\"id\":\"a1\",\"name\":\"N\",\"icon\":\"i\"}]}}");
        assertEquals(12, result.count);
        assertEquals(1, result.programs.size());
        assertEquals("v1", result.programs.get(0).id);
        assertEquals("A", result.programs.get(0).title);
        assertEquals(5, result.actorCount);
        assertEquals("i", result.actors.get(0).imageUrl);

        ProgramSearchResult noActors = ProgramSearchResult.parse("{\"items\":[],\"actors\":{\"count\":4,\"items\":[]}}");
        assertEquals(0, noActors.actorCount);
        ProgramSearchResult badActors = ProgramSearchResult.parse("{\"items\":[],\"actors\":{\"count\":4,\"items\":[7]}}");
        assertEquals(0, badActors.programs.size());

        assertNull(ProgramSearchResult.parse("{\"count\":1}"));
        assertNull(ProgramSearchResult.parse(""));
        assertNull(ProgramSearchResult.parse("{"));
    }

    @Test
    public void programPageNeedsItems() throws Exception {
        ProgramPage page = ProgramPage.parse(new JSONObject("{\"items\":[{\"_id\":\"1\"},{\"_id\":\"2\"},{\"_id\":\"3\"}]}"));
        assertEquals(3, page.programs.size());
        assertTrue(page.hasMinimumPrograms());
        assertFalse(ProgramPage.parse(new JSONObject("{\"items\":[{\"_id\":\"1\"}]}")).hasMinimumPrograms());
        assertEquals(0, ProgramPage.parse(new JSONObject("{\"items\":[]}")).programs.size());
        assertNull(ProgramPage.parse(new JSONObject("{}")));
        assertNull(ProgramPage.parse(null));
    }
}
