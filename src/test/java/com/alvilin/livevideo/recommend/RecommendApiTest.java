package com.alvilin.livevideo.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvilin.livevideo.recommend.model.RecommendProgram;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendApiTest {

    @Test
    public void onlyProgramSectionsAreParsed() {
        RecommendApi api = new RecommendApi(null);
        List<RecommendProgram> programs = api.parsePrograms("[{\"action\":\"actor\",\"items\":[{\"_id\":\"x\"}]},"
                + "{\"action\":\"PROGRAM\",\"items\":[{\"_id\":\"p1\",\"category_id\":\"2\",\"poster\":\"u\","
                + "\"vertical_poster\":\"v\",\"title\":\"T\",\"cid\":\"c\",\"score\":\"8.5\"},{\"_id\":\"p2\",\"category_id\":\"x\"}]}]");
        assertEquals(2, programs.size());
        RecommendProgram first = programs.get(0);
        assertEquals("p1", first.id);
        assertEquals(2, first.category);
        assertEquals("v", first.detail);
        assertEquals("c", first.channelId);
        assertEquals("8.5", first.score);
        assertEquals(0, programs.get(1).category);
        assertEquals("", programs.get(1).title);

        assertTrue(api.parsePrograms("not json").isEmpty());
        assertTrue(api.parsePrograms("[]").isEmpty());
    }
}
