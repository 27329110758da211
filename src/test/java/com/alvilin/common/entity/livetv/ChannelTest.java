package com.alvilin.common.entity.livetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    @Test
    public void parcelCopyAndIdentity() {
        Channel channel = new Channel();
        channel.id = "cctv1";
        channel.code = 1000;
        channel.name = "CCTV-1";
        channel.hidden = true;
        channel.addSourceUrl("http://live.example/1.m3u8");
        channel.aliases.add("CCTV1");
        channel.url = "http://live.example/2.m3u8";
        channel.channelUrl = new ChannelUrl(channel.url, "cctv1", 12, "CCTV-1", "news");
        channel.num = 12;
        channel.title = "CCTV-1 HD";
        channel.categories.add("local_custom");
        channel.urls.add("http://live.example/2.m3u8");
        channel.priorUrl = "http://live.example/2.m3u8";
        channel.status = true;
        channel.usedTime = 300L;

        Parcel parcel = Parcel.obtain();
        channel.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Channel back = Channel.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("CCTV-1", back.name);
        assertTrue(back.hidden && back.hasAlias("CCTV1") && back.hasSourceUrl("http://live.example/1.m3u8"));
        assertEquals(channel.url, back.url);
        assertNull(back.channelUrl);
        // The live TV fields cross the process boundary too.
        assertEquals(12, back.num);
        assertEquals("CCTV-1 HD", back.title);
        assertTrue(back.status && back.isLocalCustom());
        assertEquals(300L, back.usedTime);
        assertEquals(channel.urls, back.urls);
        assertEquals(channel.priorUrl, back.priorUrl);

        // The copy shares the URL lists but owns its ChannelUrl.
        Channel copy = new Channel(channel);
        assertNotSame(channel.channelUrl, copy.channelUrl);
        copy.channelUrl.channelCategory.add("sports");
        assertEquals(1, channel.channelUrl.channelCategory.size());

        Channel other = new Channel();
        other.id = "cctv1";
        other.type = 9;
        assertTrue(channel.equals(other));
        assertTrue(channel.isPremium());
        other.code = 999;
        assertFalse(other.isPremium());
    }

    @Test
    public void sourceUrlRules() {
        Channel channel = new Channel();
        assertTrue(channel.isSourceUrlsEmpty());
        assertTrue(channel.addSourceUrl("http://a/1"));
        assertFalse(channel.addSourceUrl("http://a/1"));
        assertFalse(channel.addSourceUrl(""));
        assertEquals(1, channel.sourceUrls.size());
    }

    @Test
    public void validityAndCategoryRules() {
        Channel channel = new Channel();
        assertTrue(channel.isEmpty() && channel.isInvalid() && !channel.isLocalCustom());
        channel.urls.add("http://a/1");
        assertFalse(channel.isEmpty());
        assertTrue(channel.isInvalid());
        channel.id = "c1";
        assertFalse(channel.isInvalid());
        // A prior address is kept only with several to choose from.
        assertTrue(channel.hasUrl("http://a/1") && !channel.usesPriorUrl() && !channel.isExcluded());
        channel.urls.add("http://a/2");
        assertTrue(channel.usesPriorUrl());
        // A stored custom channel follows its scanned line, and goes offline when it is gone.
        Channel scanned = new Channel();
        scanned.urls.add("http://a/3");
        assertTrue(channel.updateFrom(scanned) && channel.status);
        assertEquals(scanned.urls, channel.urls);
        assertFalse(channel.updateFrom(scanned));
        assertTrue(channel.updateFrom(null));
        assertFalse(channel.status || channel.updateFrom(null));

        ChannelCategory category = new ChannelCategory();
        category.id = "local_custom_id";
        category.filters.add("local_custom");
        assertTrue(category.matches("local_custom"));
        assertFalse(category.matches("news"));
        Parcel parcel = Parcel.obtain();
        category.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ChannelCategory back = ChannelCategory.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("local_custom_id", back.id);
        assertTrue(back.matches("local_custom"));
    }

    @Test
    public void timeRangeParsesServerDates() {
        TimeRange range = new TimeRange("night", "2020-01-01 22:00:00", "Thu, 02 Jan 2020 06:00:00 +0000");
        assertEquals(1577916000000L, range.startMillis);
        assertEquals(1577944800000L, range.endMillis);
        assertEquals(0L, new TimeRange("bad", "not a date", "").startMillis);
    }

    @Test
    public void epgParseAndNowPlaying() throws Exception {
        long now = System.currentTimeMillis();
        String json = "{\"oid\":7,\"epg\":["
                + "{\"time\":" + (now + 30 * 60000L) + ",\"program\":\"Weather\"},"
                + "{\"time\":" + (now - 30 * 60000L) + ",\"program\":\"News\"},"
                + "{\"time\":0,\"program\":\"Bad\"},"
                + "{\"time\":" + (now + 90 * 60000L) + ",\"program\":\"\"}]}";
        EpgSchedule schedule = EpgSchedule.parse(new JSONObject(json));
        assertEquals(7, schedule.channelId);
        assertEquals(2, schedule.items.size());
        assertTrue(schedule.getCurrentProgram().endsWith(" News"));
        assertTrue(schedule.getNextProgram().endsWith(" Weather"));
        assertEquals(50, schedule.getProgress());
        assertNull(EpgSchedule.parse(null));
    }

    @Test
    public void newestChannelSortsFirstAcrossMonths() {
        Channel old = new Channel();
        old.createTime = 1577836800000L;
        Channel recent = new Channel();
        recent.createTime = old.createTime + 30L * 24 * 3600 * 1000;
        List<Channel> channels = new ArrayList<Channel>(Arrays.asList(old, recent));
        Collections.sort(channels);
        assertSame(recent, channels.get(0));
    }
}
