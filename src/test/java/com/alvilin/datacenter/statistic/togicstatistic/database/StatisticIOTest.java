package com.alvilin.datacenter.statistic.togicstatistic.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvilin.datacenter.statistic.togicstatistic.entity.AdRecord;
import com.alvilin.datacenter.statistic.togicstatistic.entity.TvPlayRecord;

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

    private static Map<String, Object> ev(String type, long time, Object... kv) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("session_type", "tv_play");
        m.put("session_id", "s1");
        m.put("event_type", type);
        m.put("time_stamp", time);
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static TvPlayRecord play(long... stuck) {
        TvPlayRecord r = new TvPlayRecord();
        r.onSessionEvent(ev("event_session_start", 0L, "program_url", "http://tv/1", "province", "GD", "city", "SZ"));
        r.onSessionEvent(ev("load_start", 1000L));
        r.onSessionEvent(ev("prepared", 3500L));
        r.onSessionEvent(ev("pause", 10000L));
        r.onSessionEvent(ev("continue", 25000L));
        r.onSessionEvent(ev("stuck_start", stuck[0], "source", "a"));
        r.onSessionEvent(ev("continue", stuck[1]));
        r.onSessionEvent(ev("event_session_end", 63500L));
        return r;
    }

    @Test
    public void playRecordIsStoredAndReadBack() throws Exception {
        TvPlayRecord r = play(30000L, 32000L);
        assertTrue(r.isValid());
        assertTrue(io.addOrUpdateRecord("tvplaydata", r));
        assertTrue(io.addOrUpdateRecord("tvrealtimedata", r));
        assertTrue(io.addOrUpdateRecord("tvplaydata", r));
        List<Record> rows = io.queryRecordsFromTable("tvplaydata");
        assertEquals(1, rows.size());
        assertEquals("s1", rows.get(0).mId);
        JSONObject o = new JSONObject(rows.get(0).mContent);
        assertEquals("http://tv/1", o.getString("program_url"));
        assertEquals(2500, o.getLong("load_duration"));
        // 63500 - 3500 played, less the 15000 paused
        assertEquals(45000, o.getLong("playback_duration"));
        assertEquals(2000, o.getJSONArray("stuck_info").getJSONObject(0).getLong("duration"));
        JSONObject rt = new JSONObject(io.queryRecordsFromTable("tvrealtimedata").get(0).mContent);
        assertEquals("GD/SZ", rt.getString("area"));
        assertEquals(63500, rt.getLong("upload_end"));
        assertFalse(rt.has("playback_duration"));
    }

    @Test
    public void playRecordRules() throws Exception {
        // a stall of 1500 ms or less is not recorded
        assertFalse(new JSONObject(play(30000L, 31500L).record2String()).has("stuck_info"));
        TvPlayRecord r = new TvPlayRecord();
        r.onSessionEvent(ev("load_start", 1000L));
        assertFalse(r.isValid());
        for (int d : new int[] {1, 1, 2, 1, -1}) {
            r.onSessionEvent(ev("decoder_change", 2000L, "decoder", d));
        }
        assertEquals("1|2|1", new JSONObject(r.record2String()).getString("decoder"));
        r.onSessionEvent(ev("play_error", 4000L, "error_code", 7));
        assertEquals(7, new JSONObject(r.realtimeRecord2String()).getInt("error_code"));
        AdRecord ad = new AdRecord();
        ad.onSessionEvent(ev("event_session_start", 1000L, "ad_id", "x"));
        assertFalse(ad.isValid());
        ad.onSessionEvent(ev("event_session_end", 4500L));
        JSONObject a = new JSONObject(ad.record2String());
        assertTrue(ad.isValid());
        assertEquals(3500, a.getLong("duration"));
        assertEquals("x", a.getString("ad_id"));
    }

    @Test
    public void tableRules() {
        TvPlayRecord a = play(30000L, 32000L);
        assertTrue(io.insertRecordToTable("videoplaydata", a));
        assertFalse(io.insertRecordToTable("videoplaydata", a));
        assertFalse(io.insertRecordToTable("nosuchtable", a));
        assertTrue(io.queryRecordsFromTable("nosuchtable").isEmpty());
        assertFalse(io.isRecordExists("videoplaydata", ""));
        assertFalse(io.updateRecord("videoplaydata", null));
        assertEquals(2, io.deleteRecords(Arrays.asList("s1", "zz"), "videoplaydata"));
        assertEquals(0, io.deleteRecords(null, "videoplaydata"));
        assertTrue(io.queryRecordsFromTable("videoplaydata").isEmpty());
        io.insertRecordToTable("videoplaydata", a);
        assertEquals(1, io.deleteAllRecordFromTable("videoplaydata"));
    }
}
