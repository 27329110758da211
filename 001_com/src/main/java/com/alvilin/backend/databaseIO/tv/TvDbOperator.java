/*
 * Persists live-TV channels and per-URL playback records through the app's content provider.
 * Methods that touch the provider fetch the ContentResolver from ApplicationInfo's context on each
 * call. It handles two record kinds: channel rows keyed by "id" and channel URL rows keyed by
 * "url". Reads turn cursor rows into Channel or ChannelUrl objects through cursorToChannel and
 * extractChannelUrlFromCursor, and writes build ContentValues whose keys must match those column
 * names. Provider errors are caught and printed, so callers get 0, false, null or an empty list
 * instead of an exception, and a channel number of 1000 splits channels and URLs into low and high
 * groups.
 */
package com.alvilin.backend.databaseIO.tv;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.TimeService;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelUrl;
import com.alvilin.providers.TvProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state. Only insertChannels and updateChannels are synchronized, so those two exclude
 * each other but not the other methods.
 */
public final class TvDbOperator {

    /**
     * Deletes URL rows one value at a time and returns the sum of the removed-row counts. The list
     * must be non-null because size() runs outside the try, and an empty list returns 0 with no
     * query. A failure on one value is printed and the loop moves on, so deletions before and
     * after it still count.
     */
    public static int deleteChannelUrls(List<String> urls) {
        int ret = 0;
        if (urls.size() > 0) {
            for (String host : urls) {
                try {
                    ContentResolver cr = ApplicationInfo.getContext().getContentResolver();
                    ret += cr.delete(TvProvider.CONTENT_URL, "url = ?",
                            new String[] { host });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Removes URL rows whose channel_num is 1000 or more, the same cut-off used by
     * deleteHighNumberChannels and getHighNumberChannels. Returns the number deleted, or 0 on
     * error.
     */
    public static int deleteHighNumberUrls() {
        int ret = 0;
        try {
            ContentResolver cr = ApplicationInfo.getContext().getContentResolver();
            ret = cr.delete(TvProvider.CONTENT_URLS, "channel_num >= ?",
                    new String[] { "1000" });
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Null selection and args delete every URL row. The provider's count is returned, or 0 if the
     * call throws.
     */
    public static int deleteAllChannelUrls() {
        int ret = 0;
        try {
            ContentResolver cr = ApplicationInfo.getContext().getContentResolver();
            ret = cr.delete(TvProvider.CONTENT_URLS, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Upserts by url, with hasChannelUrl deciding between updating the existing row and inserting
     * a full one. On the update path only codec and update_time change, so counts, times and
     * channel fields stored earlier are kept. A null argument does nothing. The check and the
     * write are separate provider calls, and the method is not synchronized.
     */
    public static void saveChannelUrl(ChannelUrl channelUrl) {
        if (channelUrl != null) {
            boolean has = hasChannelUrl(channelUrl.url);
            if (has) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("codec", channelUrl.codec);
                    values.put("update_time", TimeService.getServerTime());
                    ContentResolver cr = ApplicationInfo.getContext().getContentResolver();
                    cr.update(TvProvider.CONTENT_URLS, values, "url = ?",
                            new String[] { channelUrl.url });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                insertChannelUrl(channelUrl);
            }
        }
    }

    /**
     * Writes every ChannelUrl field, plus create_time and update_time set to the same server time.
     * Success is read from the returned Uri: its last path segment is parsed as a row id, and -1
     * means failure. A null Uri gives false. A non-numeric segment throws NumberFormatException,
     * which is caught and also gives false.
     */
    private static boolean insertChannelUrl(ChannelUrl channelUrl) {
        boolean ret = false;
        if (channelUrl != null) {
            try {
                ContentResolver cr = ApplicationInfo.getContext().getContentResolver();
                long currentTime = TimeService.getServerTime();
                ContentValues values = new ContentValues();
                values.put("url", channelUrl.url);
                values.put("channel_id", channelUrl.channelId);
                values.put("channel_num", channelUrl.channelNum);
                values.put("channel_title", channelUrl.channelTitle);
                values.put("channel_category", StringUtil.convert2String(channelUrl.channelCategory));
                values.put("codec", channelUrl.codec);
                values.put("ratio", channelUrl.ratio);
                values.put("volume", channelUrl.volume);
                values.put("access_count", channelUrl.accessCount);
                values.put("access_time", channelUrl.accessTime);
                values.put("used_time", channelUrl.usedTime);
                values.put("create_time", currentTime);
                values.put("update_time", currentTime);
                Uri result = cr.insert(TvProvider.CONTENT_URL, values);
                Log.d("TvDbOperator", "insertChannelUrl: result : " + result);
                if (result != null) {
                    long rowId = Long.valueOf(result.getLastPathSegment());
                    ret = rowId != -1;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Existence test used by saveChannelUrl. A null or empty url returns false without querying,
     * and any count above zero, for example 2 duplicate rows, gives true.
     */
    private static boolean hasChannelUrl(String url) {
        boolean ret = false;
        if (!StringUtil.isEmpty(url)) {
            try {
                ContentResolver cr = ApplicationInfo.getContext().getContentResolver();
                Cursor c = cr.query(TvProvider.CONTENT_URL, null, "url = ?",
                        new String[] { url }, null);
                if (c != null) {
                    ret = c.getCount() > 0;
                    c.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns the first row matching url, built by extractChannelUrlFromCursor. Returns null for
     * an empty url, no match or a provider error. The cursor is closed whether or not a row was
     * found.
     */
    public static ChannelUrl getChannelUrl(String url) {
        ChannelUrl ret = null;
        if (!StringUtil.isEmpty(url)) {
            try {
                ContentResolver cr = ApplicationInfo.getContext().getContentResolver();
                Cursor c = cr.query(TvProvider.CONTENT_URL, null,
                        "url = ?",
                        new String[] { url }, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        ret = extractChannelUrlFromCursor(c);
                    }
                    c.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Syncs a channel list: channels already stored are updated in place, and unknown ones are
     * inserted only when status is true. The list must be non-null because size() is called before
     * the try. Returns true once the loop has handled a channel, and false if the list is empty or
     * any call throws; rows written before the throw stay written.
     */
    public synchronized static boolean insertChannels(List<Channel> channels) {
        Log.d("TvDbOperator", "insertChannels: >>>>>>>>>>>>>>>>>>>>>>>>");
        boolean ret = false;
        if (channels.size() > 0) {
            try {
                // One ContentValues is reused across iterations. It is cleared after each update
                // so keys from one channel never carry into the next, and the insert path builds
                // its own values.
                ContentValues values = new ContentValues();
                for (Channel channel : channels) {
                    // getChannel returns null for an empty id, so such channels fall through to
                    // the insert branch.
                    Channel storedChannel = getChannel(channel.id);
                    if (storedChannel != null && storedChannel.id != null
                            && storedChannel.id.equals(channel.id)) {
                        // Only catalog fields are written here. Favorite, prior_url, access_count,
                        // access_time and used_time are left out, so the user's stats on the
                        // stored row survive the sync.
                        long currentTime = TimeService.getServerTime();
                        values.put("oid", channel.oid);
                        values.put("num", channel.num);
                        values.put("title", channel.title);
                        values.put("icon", channel.icon);
                        values.put("resolution", channel.resolution);
                        values.put("category", StringUtil.convert2String(channel.category));
                        values.put("urls", StringUtil.convert2String(channel.urls));
                        values.put("province", channel.province);
                        values.put("status", channel.status);
                        values.put("update_time", currentTime);

                        ContentResolver cr = ApplicationInfo.getContext()
                                .getContentResolver();
                        cr.update(TvProvider.CONTENT_CHANNEL, values, "id = ?",
                                new String[] { channel.id });
                        values.clear();
                    } else {
                        // An offline channel that is not stored yet is skipped, so offline entries
                        // never create new rows here.
                        if (channel.status) {
                            insertChannel(channel);
                        }
                    }
                    ret = true;
                }

            } catch (Throwable e) {
                e.printStackTrace();
                Log.v("TvDbOperator", "update remote channel list failed");
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Inserts the full column set from channel2ContentValues with the current server time. Returns
     * true when the provider's Uri ends in a row id other than -1, and false on a null Uri, a
     * parse failure or any other exception.
     */
    private static boolean insertChannel(Channel channel) {
        try {
            ContentResolver cr = ApplicationInfo.getContext().getContentResolver();
            Uri result = cr.insert(TvProvider.CONTENT_CHANNELS, channel2ContentValues(channel,
                    TimeService.getServerTime()));
            Log.d("TvDbOperator", "insertChannel : result : " + result);
            if (result != null) {
                long rowId = Long.valueOf(result.getLastPathSegment());
                return rowId != -1;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps a channel to a new row. Category and urls are flattened to strings with
     * StringUtil.convert2String, and favorite becomes 1 or 0. Codec and ratio always start at 0,
     * and create_time equals update_time, both set to the passed time.
     */
    private static ContentValues channel2ContentValues(Channel channel, long time) {
        ContentValues values = new ContentValues();
        values.put("id", channel.id);
        values.put("oid", channel.oid);
        values.put("num", channel.num);
        values.put("title", channel.title);
        values.put("icon", channel.icon);
        values.put("resolution", channel.resolution);
        values.put("category", StringUtil.convert2String(channel.category));
        values.put("urls", StringUtil.convert2String(channel.urls));
        values.put("province", channel.province);
        values.put("status", channel.status);
        values.put("favorite", channel.favorite ? 1 : 0);
        values.put("prior_url", channel.priorUrl);
        values.put("codec", 0);
        values.put("ratio", 0);
        values.put("access_count", channel.accessCount);
        values.put("access_time", channel.accessTime);
        values.put("used_time", channel.usedTime);
        values.put("create_time", time);
        values.put("update_time", time);
        return values;
    }

    /**
     * Deletes every channel row whose status is not "1", the value that getOnlineChannelCount and
     * the list readers treat as online. Returns the count removed, or 0 on error.
     */
    public static int deleteOfflineChannels() {
        int ret = 0;
        try {
            ContentResolver cr = ApplicationInfo.getContext().getContentResolver();
            ret = cr.delete(TvProvider.CONTENT_CHANNELS, "status != ?",
                    new String[] { "1" });
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Deletes channels numbered 1000 or above, matching deleteHighNumberUrls for the URL rows. For
     * example, num 999 stays and num 1000 goes.
     */
    public static int deleteHighNumberChannels() {
        int ret = 0;
        try {
            ContentResolver cr = ApplicationInfo.getContext().getContentResolver();
            ret = cr.delete(TvProvider.CONTENT_CHANNELS, "num >= ?",
                    new String[] { "1000" });
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Unsets favorite on every channel row, online or not, and returns the number of rows the
     * provider updated, or 0 if it throws. Afterwards getFavoriteChannelCount returns 0.
     */
    public static int clearFavorites() {
        int ret = 0;
        ContentValues values = new ContentValues();
        values.put("favorite", false);

        try {
            ContentResolver cr = ApplicationInfo.getContext().getContentResolver();
            ret += cr.update(TvProvider.CONTENT_CHANNELS, values, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Zeroes access_time and used_time on all channel rows; access_count is not touched. Because
     * getLastAccessedChannel only selects access_time > 0, it returns null after this until
     * updateChannelStats stamps a channel again.
     */
    public static int resetChannelAccess() {
        int ret = 0;
        ContentValues values = new ContentValues();
        values.put("access_time", 0);
        values.put("used_time", 0);

        try {
            ContentResolver cr = ApplicationInfo.getContext().getContentResolver();
            ret += cr.update(TvProvider.CONTENT_CHANNELS, values, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Writes the current server time into access_time and update_time together; create_time keeps
     * the channel's own value.
     * Returns true only if at least one row with this id changed. Zero matches, a null channel or
     * a provider error give false.
     */
    public static boolean updateChannelStats(Channel channel) {
        boolean rel = true;
        try {
            long currentTime = TimeService.getServerTime();
            ContentValues values = new ContentValues();
            values.put("favorite", channel.favorite);
            values.put("access_count", channel.accessCount);
            values.put("access_time", currentTime);
            values.put("create_time", channel.createTime);
            values.put("used_time", channel.usedTime);
            values.put("prior_url", channel.priorUrl);
            values.put("update_time", currentTime);

            ContentResolver cr = ApplicationInfo.getContext().getContentResolver();
            rel = cr.update(TvProvider.CONTENT_CHANNELS, values, "id = ?",
                    new String[] { channel.id }) > 0;
        } catch (Throwable e) {
            e.printStackTrace();
            rel = false;
        }
        return rel;
    }

    /**
     * Applies the same per-channel rules as insertChannels: stored ids get catalog fields and
     * update_time, and new ids are inserted only when status is true. True is set after the whole
     * loop, so it means every channel was handled without an exception. An empty list gives false,
     * and a null list throws before the try.
     */
    public synchronized static boolean updateChannels(List<Channel> channels) {
        Log.d("TvDbOperator", "updateChannels: >>>>>>>>>>>>>>>>>>");
        boolean ret = false;
        if (channels.size() > 0) {
            try {

                ContentValues values = new ContentValues();
                for (Channel channel : channels) {
                    Channel storedChannel = getChannel(channel.id);
                    if (storedChannel != null && storedChannel.id != null
                            && storedChannel.id.equals(channel.id)) {
                        long currentTime = TimeService.getServerTime();
                        values.put("oid", channel.oid);
                        values.put("num", channel.num);
                        values.put("title", channel.title);
                        values.put("icon", channel.icon);
                        values.put("resolution", channel.resolution);
                        values.put("category", StringUtil.convert2String(channel.category));
                        values.put("urls", StringUtil.convert2String(channel.urls));
                        values.put("province", channel.province);
                        values.put("status", channel.status);
                        values.put("update_time", currentTime);

                        ContentResolver cr = ApplicationInfo.getContext()
                                .getContentResolver();
                        cr.update(TvProvider.CONTENT_CHANNELS, values, "id = ?",
                                new String[] { channel.id });
                        values.clear();
                    } else {
                        if (channel.status) {
                            insertChannel(channel);
                        }
                    }
                }

                ret = true;
            } catch (Throwable e) {
                e.printStackTrace();
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Counts rows with status "1" using the cursor's row count. Returns 0 on a null cursor or an
     * error.
     */
    public static int getOnlineChannelCount() {
        int ret = 0;
        try {
            ContentResolver cr = ApplicationInfo.getContext().getContentResolver();
            Cursor c = cr.query(TvProvider.CONTENT_CHANNELS, null, "status = ?",
                    new String[] { "1" }, null);
            if (c != null) {
                ret = c.getCount();
                c.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Picks the online channel with the newest access_time. The access_time > 0 filter leaves out
     * channels never opened or reset by resetChannelAccess, and the descending sort puts the most
     * recent first. The finally block closes the cursor on every path. Returns null when no row
     * qualifies.
     */
    public static Channel getLastAccessedChannel() {
        Channel ret = null;
        Cursor c = null;
        try {
            ContentResolver cr = ApplicationInfo.getContext().getContentResolver();
            c = cr.query(TvProvider.CONTENT_CHANNELS, null, "status = ? and access_time > ?",
                    new String[] { "1", "0" }, "access_time desc");
            if (c != null && c.moveToFirst()) {
                ret = cursorToChannel(c);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Reads the row at the cursor's current position into a new Channel, so the caller must
     * already have moved the cursor onto a row. getColumnIndex returns -1 for a missing column,
     * and the resulting exception is caught here, so the result may be only partly filled rather
     * than null. Category and urls are expanded back to lists with StringUtil.convert2List, and
     * integer flags above zero become true.
     */
    private static Channel cursorToChannel(Cursor c){
        Channel channel = new Channel();
        try {
            channel.id = c.getString(c.getColumnIndex("id"));
            channel.oid = c.getInt(c.getColumnIndex("oid"));
            channel.title = c.getString(c.getColumnIndex("title"));
            channel.num = c.getInt(c.getColumnIndex("num"));
            channel.title = c.getString(c.getColumnIndex("title"));
            channel.urls = StringUtil.convert2List(c.getString(c.getColumnIndex("urls")));
            channel.resolution = c.getString(c.getColumnIndex("resolution"));
            channel.category = StringUtil.convert2List(c.getString(c.getColumnIndex("category")));
            channel.province = c.getString(c.getColumnIndex("province"));
            channel.favorite = c.getInt(c.getColumnIndex("favorite")) > 0;
            channel.accessCount = c.getInt(c.getColumnIndex("access_count"));
            channel.accessTime = c.getLong(c.getColumnIndex("access_time"));
            channel.usedTime = c.getLong(c.getColumnIndex("used_time"));
            channel.createTime = c.getLong(c.getColumnIndex("create_time"));
            channel.status = c.getInt(c.getColumnIndex("status")) > 0;
            // prior_url is read only when usesPriorUrl() reports true for the fields already
            // filled above. Otherwise priorUrl keeps whatever a new Channel holds.
            if (channel.usesPriorUrl()) {
                channel.priorUrl = c.getString(c.getColumnIndex("prior_url"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * Returns the online channel with the lowest num, for example 1 before 5. Returns null when
     * none is online or the query fails.
     */
    public static Channel getFirstChannel() {
        Channel ret = null;
        Cursor c = null;
        try {
            ContentResolver cr = ApplicationInfo.getContext().getContentResolver();
            c = cr.query(TvProvider.CONTENT_CHANNELS, null, "status = ?",
                    new String[] { "1" }, "num asc");
            if (c != null && c.moveToFirst()) {
                ret = cursorToChannel(c);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Looks up a single channel by id, returning null for a null or empty id, no row, or a
     * provider error. insertChannels and updateChannels use it to choose between update and
     * insert.
     */
    public static Channel getChannel(String id) {
        Channel ret = null;
        try {
            if (!StringUtil.isEmpty(id)) {
                ContentResolver cr = ApplicationInfo.getContext().getContentResolver();
                Cursor c = cr.query(TvProvider.CONTENT_CHANNELS, null, "id = ?",
                        new String[] { id }, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        ret = cursorToChannel(c);
                    }
                    c.close();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Lists online channels numbered below 1000 in ascending num order. The cursor starts before
     * the first row, so moveToNext visits each row once. An error returns the list built so far,
     * possibly empty, never null.
     */
    public static List<Channel> getLowNumberChannels() {
        List<Channel> ret = new ArrayList<Channel>();
        try {
            ContentResolver cr = ApplicationInfo.getContext().getContentResolver();
            Cursor c = cr.query(TvProvider.CONTENT_CHANNELS, null, "status = ? and num < ?",
                    new String[] { "1", "1000" }, "num asc");
            if (c != null) {
                while (c.moveToNext()) {
                    ret.add(cursorToChannel(c));
                }
                c.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Counterpart of getLowNumberChannels for num 1000 and above, also online only and sorted
     * ascending. A channel with a given num lands in at most one of the two lists.
     */
    public static List<Channel> getHighNumberChannels() {
        List<Channel> ret = new ArrayList<Channel>();
        try {
            ContentResolver cr = ApplicationInfo.getContext().getContentResolver();
            Cursor c = cr.query(TvProvider.CONTENT_CHANNELS, null, "status = ? and num >= ?",
                    new String[] { "1", "1000" }, "num asc");
            if (c != null) {
                while (c.moveToNext()) {
                    ret.add(cursorToChannel(c));
                }
                c.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Counts rows that are both online and marked favorite, so favorites on offline channels are
     * not counted. Returns 0 on a null cursor or error.
     */
    public static int getFavoriteChannelCount() {
        int ret = 0;
        try {
            ContentResolver cr = ApplicationInfo.getContext().getContentResolver();
            Cursor c = cr.query(TvProvider.CONTENT_CHANNELS, null, "status = ? and favorite = ?",
                    new String[] { "1", "1" }, null);
            if (c != null) {
                ret = c.getCount();
                c.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Builds a ChannelUrl from the current row. Unlike cursorToChannel it has no try, so a missing
     * column sends the exception up to getChannelUrl, which catches it and returns null. Of the
     * time columns only used_time is read back, and channel_category is not read.
     */
    private static ChannelUrl extractChannelUrlFromCursor(Cursor c) {
        ChannelUrl url = new ChannelUrl();
        url.url = c.getString(c.getColumnIndex("url"));
        url.channelId = c.getString(c.getColumnIndex("channel_id"));
        url.channelNum = c.getInt(c.getColumnIndex("channel_num"));
        url.channelTitle = c.getString(c.getColumnIndex("channel_title"));
        url.codec = c.getInt(c.getColumnIndex("codec"));
        url.ratio = c.getInt(c.getColumnIndex("ratio"));
        url.volume = c.getInt(c.getColumnIndex("volume"));
        url.accessCount = c.getInt(c.getColumnIndex("access_count"));
        url.usedTime = c.getLong(c.getColumnIndex("used_time"));
        return url;
    }
}
