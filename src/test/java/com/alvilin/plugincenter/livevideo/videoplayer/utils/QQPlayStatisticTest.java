package com.alvilin.plugincenter.livevideo.videoplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alvilin.datacenter.statistic.OnStateChangeCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QQPlayStatisticTest {
    @Test
    public void playAndAdEventsReachTheCallback() {
        final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
        QQPlayStatistic statistic = new QQPlayStatistic();
        statistic.onStateChanged(QQPlayStatistic.EVENT_URL_SET_TO_PLAYER, 1L);
        statistic.setOnStateChangeCallback(new OnStateChangeCallback() {
            @Override
            public void onStateChange(Map<String, Object> map) {
                events.add(map);
            }
        });
        statistic.onStateChanged(QQPlayStatistic.EVENT_URL_LOAD_ERROR, 7L);
        statistic.onAdStart(3000L, QQPlayStatistic.ADVERTISE_TYPE_PREPOSE);
        statistic.onAdStop();
        assertEquals(3, events.size());
        assertEquals("video_play", events.get(0).get("session_type"));
        assertEquals("url_error", events.get(0).get("event_type"));
        assertEquals(7L, events.get(0).get("time_stamp"));
        assertEquals(3000L, events.get(1).get("advertise_time"));
        assertEquals(QQPlayStatistic.ADVERTISE_TYPE_PREPOSE, events.get(1).get("advertise_type"));
        // ad events carry neither a session type nor the ad type once started
        assertFalse(events.get(2).containsKey("session_type") || events.get(2).containsKey("advertise_type"));
    }
}
