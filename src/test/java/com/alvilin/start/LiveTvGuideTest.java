package com.alvilin.start;

import com.alvilin.common.entity.livetv.EpgSchedule;
import com.alvilin.livetv.TvController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The day's programme guide: what is on now and next on each channel, as the server gives it. */
public class LiveTvGuideTest extends StartApp {

    @Test
    @Override
    public void start() {
        tvBox();
        // the application fetches the URL parameters, then the controller asks for today's guide
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        final List<Integer> events = new ArrayList<>();
        TvController controller = new TvController(RuntimeEnvironment.getApplication());
        controller.setLiveTvEventListener(new TvController.OnLiveTvEventListener() {
            @Override
            public void onLiveTvEvent(int event, int arg1, HashMap<String, Object> map) {
                events.add(event);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains(1) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(events.toString(), events.contains(1));
        // channel 2 (Sport One) runs its three titles in two-hour slots from 04:00 Beijing time
        EpgSchedule sport = controller.getEpg(2);
        assertNotNull(sport);
        String now = sport.getCurrentProgram();
        String next = sport.getNextProgram();
        assertTrue(now, now.matches("\\d\\d:\\d\\d (Match of the Day|Sports Desk|Tennis Live)"));
        assertTrue(next, next.matches("\\d\\d:\\d\\d (Match of the Day|Sports Desk|Tennis Live)"));
        assertTrue(now + " / " + next, !now.substring(6).equals(next.substring(6)));
        assertEquals(13, sport.items.size());
        // a channel the guide does not know has none
        assertNull(controller.getEpg(99));
        controller.release();
    }
}
