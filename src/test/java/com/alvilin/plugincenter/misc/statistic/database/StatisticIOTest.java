package com.alvilin.plugincenter.misc.statistic.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvilin.plugincenter.misc.statistic.entity.ClickRecord;
import com.alvilin.plugincenter.misc.statistic.entity.RecordEntity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticIOTest {
    private static final String T = StatisticDBHelpler.TABLE_CLICK_EVENT;
    private StatisticIO io;

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[] {StatisticIO.class, StatisticDBHelpler.class}) {
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        io = StatisticIO.getInstance(RuntimeEnvironment.getApplication());
    }

    private static Record record(String id, String content) {
        Record r = new Record();
        r.mId = id;
        r.mContent = content;
        return r;
    }

    private static ClickRecord click(String type, String session, long time, String key, String value) {
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("session_type", type);
        event.put("session_id", session);
        event.put("time_stamp", time);
        event.put(key, value);
        ClickRecord r = new ClickRecord();
        r.onSessionEvent(event);
        return r;
    }

    @Test
    public void clickRecordIsStoredAndReadBack() throws Exception {
        ClickRecord search = click("search", "s1", 42L, "jianpin", "[\"ldh\"]");
        assertTrue(search.isValid());
        assertTrue(io.addOrUpdateRecord(T, search));
        // start-up settings share one id, so the newer one replaces the stored row
        assertTrue(io.addOrUpdateRecord(T, click("startup_set", "x1", 1L, "boot", "on")));
        assertTrue(io.addOrUpdateRecord(T, click("startup_set", "x2", 2L, "boot", "off")));
        List<Record> rows = io.queryRecordsFromTable(T);
        assertEquals(2, rows.size());
        JSONObject stored = new JSONObject(rows.get(0).mContent);
        assertEquals("s1", rows.get(0).mId);
        assertEquals("search", stored.getString("type"));
        assertEquals(42L, stored.getLong("date_time"));
        assertEquals("ldh", stored.getJSONArray("jianpin").getString(0));
        assertEquals("startup_set", rows.get(1).mId);
        assertEquals("off", new JSONObject(rows.get(1).mContent).getString("boot"));
        assertFalse(click("recommend", null, 3L, "k", "v").isValid());
    }

    @Test
    public void insertAndDeleteRules() {
        assertTrue(io.insertRecordToTable(T, record("a", "1")));
        assertFalse(io.insertRecordToTable(T, record("a", "2")));
        assertFalse(io.insertRecordToTable("nosuchtable", record("b", "1")));
        assertTrue(io.queryRecordsFromTable("nosuchtable").isEmpty());
        assertFalse(io.isRecordExists(T, ""));
        assertFalse(io.updateRecord(T, (Record) null));
        io.insertRecordToTable(T, record("b", "2"));
        io.insertRecordToTable(T, record("c", "3"));
        // the count is of ids asked for, present or not
        assertEquals(2, io.deleteRecords(Arrays.asList("a", "zz"), T));
        assertEquals(0, io.deleteRecords(null, T));
        io.deleteRecord("b", T);
        assertEquals(1, io.queryRecordsFromTable(T).size());
        assertEquals(1, io.deleteAllRecordFromTable(T));
    }

    @Test
    public void eventMapReading() {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("s", "v");
        m.put("n", 5);
        m.put("l", 7L);
        assertEquals("v", RecordEntity.optStringFromMap("s", m));
        assertEquals("", RecordEntity.optStringFromMap("n", m));
        assertEquals(Integer.valueOf(-1), RecordEntity.optIntegerFromMap("l", m));
        assertEquals(Long.valueOf(-1), RecordEntity.removeLongFromMap("n", m));
        assertFalse(m.containsKey("n"));
        assertEquals(Long.valueOf(7), RecordEntity.optLongFromMap("l", m));
        assertTrue(RecordEntity.isEqualsString("Abc", "aBC"));
        assertTrue(RecordEntity.isEqualsString(null, ""));
        assertFalse(RecordEntity.isEqualsString("a", null));
    }
}
