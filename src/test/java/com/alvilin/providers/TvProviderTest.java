package com.alvilin.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.alvilin.backend.channeldb.TvDbOperator;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.common.entity.livetv.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TvProviderTest {

    private static ContentValues channel(String id, int num, String title) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("num", num);
        values.put("title", title);
        return values;
    }

    @Test
    public void channelsAndUrlsAreStoredQueriedAndNotified() {
        Robolectric.setupContentProvider(TvProvider.class, TvProvider.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        assertEquals("content://com.alvilin.providers.tv/livetv/tvchannels/1",
                resolver.insert(TvProvider.CONTENT_CHANNELS, channel("c1", 1, "News")).toString());
        resolver.insert(TvProvider.CONTENT_CHANNELS, channel("c2", 2, "Sport"));
        ContentValues url = new ContentValues();
        url.put("url", "http://127.0.0.1/live/c1");
        url.put("channel_id", "c1");
        resolver.insert(TvProvider.CONTENT_URLS, url);

        Cursor cursor = resolver.query(TvProvider.CONTENT_CHANNELS, new String[] {"title"}, "num > ?",
                new String[] {"1"}, "num");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Sport", cursor.getString(0));
        cursor.close();

        ContentValues fav = new ContentValues();
        fav.put("favorite", 1);
        assertEquals(1, resolver.update(TvProvider.CONTENT_CHANNELS, fav, "id = ?", new String[] {"c2"}));
        assertEquals(0, resolver.update(TvProvider.CONTENT_CHANNELS, fav, "id = ?", new String[] {"none"}));
        assertEquals(1, resolver.delete(TvProvider.CONTENT_URLS, "channel_id = ?", new String[] {"c1"}));
        assertEquals(2, resolver.delete(TvProvider.CONTENT_CHANNELS, null, null));
        // two channel inserts, one URL insert, one update and two deletes were announced
        assertEquals(6, shadowOf(resolver).getNotifiedUris().size());
        assertEquals(TvProvider.CONTENT_ITEM_TYPE, resolver.getType(Uri.parse("content://com.alvilin.providers.tv/livetv/tvchannels/c1")));
        try {
            resolver.query(Uri.parse("content://com.alvilin.providers.tv/other"), null, null, null, null);
            throw new AssertionError("unknown URI accepted");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("other"));
        }
    }

    @Test
    public void watchingAChannelKeepsItsCreateTime() {
        Robolectric.setupContentProvider(TvProvider.class, TvProvider.AUTHORITY);
        ApplicationInfo.init(RuntimeEnvironment.getApplication());
        ContentValues news = channel("c1", 1, "News");
        news.put("create_time", 1000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(TvProvider.CONTENT_CHANNELS, news);

        Channel channel = TvDbOperator.getChannel("c1");
        channel.accessCount++;
        assertTrue(TvDbOperator.updateChannelState(channel));
        assertEquals(1000L, TvDbOperator.getChannel("c1").createTime);
        assertEquals(1, TvDbOperator.getChannel("c1").accessCount);
        RuntimeEnvironment.getApplication().getContentResolver().delete(TvProvider.CONTENT_CHANNELS, null, null);
    }

    @Test
    public void itemUriWithoutSelectionDeletesOnlyThatChannel() {
        Robolectric.setupContentProvider(TvProvider.class, TvProvider.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri news = resolver.insert(TvProvider.CONTENT_CHANNELS, channel("c1", 1, "News"));
        resolver.insert(TvProvider.CONTENT_CHANNELS, channel("c2", 2, "Sport"));

        assertEquals(1, resolver.delete(news, null, null));
        // the other channel stays
        assertEquals(1, resolver.delete(TvProvider.CONTENT_CHANNELS, null, null));
    }
}
