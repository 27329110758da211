package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvilin.liveprogram.model.LiveProgramInfo;
import com.alvilin.liveprogram.model.ProgramResponse;

import java.util.List;

import org.junit.Test;

public class JsonDataParserTest {

    @Test
    public void liveProgramAnswersParseIntoTheirModels() {
        LiveProgramInfo list = (LiveProgramInfo) new JsonDataParser(LiveProgramInfo.class).parseData(
                "{\"category_name\":\"Live\",\"count\":2,\"empty_hint\":\"none\",\"items\":["
                        + "{\"_id\":\"p1\",\"pid\":\"x\",\"title\":\"One\",\"start_time_ts\":1000,\"end_time_ts\":3000},"
                        + "{\"_id\":\"p2\",\"title\":\"Two\"}]}");
        assertEquals("Live", list.getTitle());
        assertEquals(2, list.getCount());
        assertEquals("none", list.getEmptyHint());
        assertEquals("p1", list.getPrograms().get(0).getId());
        assertEquals(2000, list.getPrograms().get(0).getDuration());

        ProgramResponse status = (ProgramResponse) new JsonDataParser(ProgramResponse.class).parseData(
                "{\"data\":{\"start_time_ts\":10,\"end_time_ts\":20,\"remark\":\"on air\"}}");
        assertEquals(20, status.getData().getEndTimeTs());
        assertEquals("on air", status.getData().getRemark());
    }

    @Test
    public void arraysBecomeListsAndBadInputGivesNull() {
        JsonDataParser parser = new JsonDataParser(ProgramResponse.class);
        List<?> list = (List<?>) parser.parseData("[{\"data\":null},1,null,[{}],[2],[]]");
        // Objects are kept, primitives and nulls skipped, inner arrays without objects dropped.
        assertEquals(2, list.size());
        assertTrue(list.get(0) instanceof ProgramResponse);
        assertTrue(((List<?>) list.get(1)).get(0) instanceof ProgramResponse);
        assertNull(parser.parseData("[1,2]"));
        assertNull(parser.parseData(""));
        assertNull(parser.parseData("{not json"));
        assertNull(parser.parseData("null"));
    }
}
