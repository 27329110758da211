package com.alvilin.start;

import com.alvilin.tv.channel.datasource.remote.RemoteChannelData;
import com.alvilin.tv.channel.model.Program;
import com.alvilin.tv.channel.util.FileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * The older live-TV screen's guide: a channel's broadcast day from the server, none for an
 * unknown channel, and the programme on air by the day that runs from 04:00 to 04:00.
 */
public class TvChannelGuideTest extends StartApp {

    @Test
    @Override
    public void start() {
        tvBox();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        RemoteChannelData data = new RemoteChannelData(RuntimeEnvironment.getApplication());
        List<Program> day = data.getProgramList(1, new Date(), FileUtils.getProgramParam(RuntimeEnvironment.getApplication()));
        assertEquals(12, day.size());
        assertEquals("04:00", day.get(0).startTime);
        assertEquals("Morning Bulletin", day.get(0).title);
        assertEquals(0, data.getProgramList(99, new Date(),
                FileUtils.getProgramParam(RuntimeEnvironment.getApplication())).size());

        List<Program> late = new ArrayList<>();
        for (String start : new String[] {"05:00", "22:00", "01:00", "03:00"}) {
            Program p = new Program();
            p.startTime = start;
            late.add(p);
        }
        // after midnight the day is still yesterday's, its 01:00 today's; at 04:30 a new day has begun
        assertEquals(2, data.getCurrentProgramIndex(late, at(2, 30)));
        assertEquals(1, data.getCurrentProgramIndex(late, at(23, 0)));
        assertEquals(-1, data.getCurrentProgramIndex(late, at(4, 30)));
    }

    private static Date at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTime();
    }
}
