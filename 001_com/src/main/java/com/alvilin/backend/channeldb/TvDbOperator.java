/*
 * Reads and writes live-TV channel rows and channel playback-URL rows through the app's content
 * resolver, with TvProvider URIs naming the tables. Writers build ContentValues by hand
 * (channelToValues, urlToValues), and readers map cursor rows back to Channel and ChannelUrl
 * objects (cursorToChannel, cursorToUrl). The list syncs look up each incoming channel by id with
 * getChannel, then either overwrite its remote-sourced columns or insert it if it is active. A num
 * boundary of 1000 splits channels into low and high groups for queries and deletes. Resolver
 * calls sit in try blocks that print and swallow any Throwable, so callers get null, false, zero
 * or an empty list instead of an exception.
 */
package com.alvilin.backend.channeldb;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelUrl;
import com.alvilin.providers.TvProvider;

import app.time.TimeService;

import java.util.ArrayList;
import java.util.List;

public final class TvDbOperator {

    /**
     * Private so the class is used only through its static methods.
     */
    private TvDbOperator() {
    }

    // 保存频道播放源：已存在则更新，否则插入
    public static void saveChannelUrl(ChannelUrl channelURL) {
        if (channelURL == null) {
            return;
        }

        // saveSuccess here means a row with this url already exists, and it is set only when the
        // lookup returns at least one row. A null or empty url skips the lookup, so that
        // ChannelUrl goes straight to the insert branch.
        String channelUrlStr = channelURL.url;
        boolean saveSuccess = false;
        if (!StringUtil.isEmpty(channelUrlStr)) {
            try {
                Cursor cursor = getResolver().query(TvProvider.CONTENT_URL,
                        null, "url = ?", new String[] {channelUrlStr}, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        saveSuccess = true;
                    }
                    cursor.close();
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        // Existing row: only codec and update_time are refreshed, so the other columns,
        // create_time included, keep their stored values.
        if (saveSuccess) {
            try {
                ContentValues values = new ContentValues();
                values.put("codec", channelURL.codec);
                values.put("update_time", TimeService.getTime());
                getResolver().update(TvProvider.CONTENT_URLS, values, "url = ?",
                        new String[]{channelURL.url});
            } catch (Throwable th) {
                th.printStackTrace();
            }
        } else {
            try {
                // New row: urlToValues fills every column, with create_time and update_time taken
                // from the same clock reading.
                Uri uri = getResolver().insert(TvProvider.CONTENT_URL, urlToValues(channelURL));
                Log.d("TvDbOperator", "insertChannelUrl: result : " + uri);
                if (uri != null) {
                    // A last path segment that is not numeric makes Long.valueOf throw
                    // NumberFormatException, which the catch below prints.
                    long id = Long.valueOf(uri.getLastPathSegment());
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

    }

    /**
     * cursorToUrl does not read channel_category or access_time back, so a ChannelUrl returned by
     * getChannelUrl leaves those two fields at their defaults.
     */
    private static ContentValues urlToValues(ChannelUrl channelURL) {
        // One clock reading is shared by create_time and update_time, so a new row starts with
        // both equal.
        long time = TimeService.getTime();
        ContentValues values = new ContentValues();
        values.put("url", channelURL.url);
        values.put("channel_id", channelURL.channelId);
        values.put("channel_num", channelURL.channelNum);
        values.put("channel_title", channelURL.channelTitle);
        values.put("channel_category",
                StringUtil.convert2String(channelURL.channelCategory));
        values.put("codec", channelURL.codec);
        values.put("ratio", channelURL.ratio);
        values.put("volume", channelURL.volume);
        values.put("access_count", channelURL.accessCount);
        values.put("access_time", channelURL.accessTime);
        values.put("used_time", channelURL.usedTime);
        values.put("create_time", time);
        values.put("update_time", time);
        return values;
    }

    // 更新远程频道列表
    public static synchronized boolean updateChannels(List<Channel> channels) {
        Log.d("TvDbOperator", "updateChannels: >>>>>>>>>>>>>>>>>>");
        // An empty list returns false without touching the database. The list must not be null,
        // since size() is called outside the try.
        if (channels.size() <= 0) {
            return false;
        }

        boolean result = true;

        try {
            // One ContentValues is reused for every update and cleared after each, so no column
            // carries over from one channel to the next.
            ContentValues values = new ContentValues();
            for (Channel channel : channels) {
                // getChannel returns null for a null or empty id, so such a channel can only reach
                // the insert branch.
                Channel firstChannelById = getChannel(channel.id);
                // A stored match gets only its remote-sourced columns overwritten, so favorite,
                // access_count, access_time, used_time, prior_url and create_time survive a sync.
                if (firstChannelById != null && firstChannelById.id != null
                        && firstChannelById.id.equals(channel.id)) {
                    long updateTime = TimeService.getTime();
                    values.put("oid", channel.oid);
                    values.put("num", channel.num);
                    values.put("title", channel.title);
                    values.put("icon", channel.icon);
                    values.put("resolution", channel.resolution);
                    values.put("category",
                            StringUtil.convert2String(channel.categories));
                    values.put("urls",
                            StringUtil.convert2String(channel.urls));
                    values.put("province", channel.province);
                    values.put("status", channel.status);
                    values.put("update_time", updateTime);
                    getResolver().update(TvProvider.CONTENT_CHANNELS, values,
                            "id = ?",
                            new String[] {channel.id});
                    values.clear();
                } else if (channel.status) {
                    insertChannel(channel);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Returns true only when the provider returns a uri whose last segment parses to an id other
     * than -1. A null uri, a parse failure or any other exception gives false.
     */
    private static boolean insertChannel(Channel channel) {
        boolean res = false;
        try {
            Uri uri = getResolver()
                    .insert(TvProvider.CONTENT_CHANNELS,
                            channelToValues(channel));
            Log.d("TvDbOperator", "insertChannel : result : " + uri);
            if (uri != null) {
                long result = Long.valueOf(uri.getLastPathSegment());
                if (result != -1L) {
                    // 插入成功
                    res = true;
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return res;
    }

    /**
     * codec and ratio always start at 0 whatever the Channel holds, and favorite is stored as 1 or
     * 0.
     */
    private static ContentValues channelToValues(Channel channel) {
        long time = TimeService.getTime();
        ContentValues values = new ContentValues();
        values.put("id", channel.id);
        values.put("oid", channel.oid);
        values.put("num", channel.num);
        values.put("title", channel.title);
        values.put("icon", channel.icon);
        values.put("resolution", channel.resolution);
        values.put("category",
                StringUtil.convert2String(channel.categories));
        values.put("urls",
                StringUtil.convert2String(channel.urls));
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
     * Reads the cursor's current row, so the caller must have moved it first. There is no try
     * here: a getter that throws goes up to getChannelUrl's catch, which then returns null.
     */
    private static ChannelUrl cursorToUrl(Cursor cursor) {
        ChannelUrl channelURL = new ChannelUrl();
        channelURL.url = cursor.getString(cursor
                .getColumnIndex("url"));
        channelURL.channelId = cursor.getString(cursor
                .getColumnIndex("channel_id"));
        channelURL.channelNum = cursor.getInt(cursor
                .getColumnIndex("channel_num"));
        channelURL.channelTitle = cursor.getString(cursor
                .getColumnIndex("channel_title"));
        channelURL.codec = cursor.getInt(cursor
                .getColumnIndex("codec"));
        channelURL.ratio = cursor.getInt(cursor
                .getColumnIndex("ratio"));
        channelURL.volume = cursor.getInt(cursor
                .getColumnIndex("volume"));
        channelURL.accessCount = cursor.getInt(cursor
                .getColumnIndex("access_count"));
        channelURL.usedTime = cursor.getLong(cursor
                .getColumnIndex("used_time"));

        return channelURL;
    }

    /**
     * The catch is inside, so if one column read throws, the fields after it keep their defaults
     * and the partly filled Channel is still returned.
     */
    private static Channel cursorToChannel(Cursor cursor) {
        Channel channel = new Channel();
        try {
            channel.id = cursor.getString(cursor
                    .getColumnIndex("id"));
            channel.oid = cursor.getInt(cursor
                    .getColumnIndex("oid"));

            channel.title = cursor.getString(cursor
                    .getColumnIndex("title"));
            channel.num = cursor.getInt(cursor
                    .getColumnIndex("num"));
            // the live-TV views show the channel under its name
            channel.name = cursor.getString(cursor
                    .getColumnIndex("title"));

            String urlsStr = cursor.getString(cursor
                    .getColumnIndex("urls"));
            channel.urls = StringUtil
                    .convert2List(urlsStr);

            channel.resolution = cursor.getString(cursor
                    .getColumnIndex("resolution"));

            String category = cursor.getString(cursor
                    .getColumnIndex("category"));
            channel.categories = StringUtil.convert2List(category);
            channel.province = cursor.getString(cursor
                    .getColumnIndex("province"));

            // Stored as an int, and any value above 0 counts as true. For example 1 gives true and
            // 0 gives false.
            channel.favorite = (cursor.getInt(cursor.getColumnIndex("favorite")) > 0) ? true
                    : false;

            channel.accessCount = cursor.getInt(cursor
                    .getColumnIndex("access_count"));
            channel.accessTime = cursor
                    .getLong(cursor.getColumnIndex("access_time"));
            channel.usedTime = cursor
                    .getLong(cursor.getColumnIndex("used_time"));
            channel.createTime = cursor
                    .getLong(cursor.getColumnIndex("create_time"));

            channel.status = (cursor.getInt(cursor
                    .getColumnIndex("status")) > 0) ? true : false;
            // priorUrl is loaded only when channel.usesPriorUrl() returns true. Otherwise it stays
            // at its default.
            if (channel.usesPriorUrl()) {
                channel.priorUrl = cursor.getString(cursor
                        .getColumnIndex("prior_url"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * Returns null for an empty id, for no match or on failure. If several rows share the id, only
     * the first is mapped.
     */
    public static Channel getChannel(String channelId) {
        Channel channel = null;
        try {
            if (StringUtil.isEmpty(channelId)) {
                return null;
            }
            Cursor cursor = getResolver().query(
                    TvProvider.CONTENT_CHANNELS, null,
                    "id = ?", new String[] {channelId},
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    channel = cursorToChannel(cursor);
                }
                cursor.close();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return channel;
    }

    /**
     * Same lookup pattern as getChannel, keyed on the url column. Returns null for an empty url,
     * no match or a failure.
     */
    public static ChannelUrl getChannelUrl(String url) {
        ChannelUrl res = null;
        if (StringUtil.isEmpty(url)) {
            return res;
        }
        try {
            Cursor cursor = getResolver().query(TvProvider.CONTENT_URL,
                    null, "url = ?", new String[] {url}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    res = cursorToUrl(cursor);
                }
                cursor.close();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return res;
    }

    /**
     * Writes only the user-state columns. access_time and update_time get the same current time;
     * create_time keeps the channel's own value. Returns true only if at least one row with
     * channel.id was changed; a null channel ends in the catch and gives false.
     */
    public static boolean updateChannelState(Channel channel) {
        boolean res = false;
        try {
            long currTime = TimeService.getTime();
            ContentValues values = new ContentValues();
            values.put("favorite", channel.favorite);
            values.put("access_count", channel.accessCount);
            values.put("access_time", currTime);
            values.put("create_time", channel.createTime);
            values.put("used_time", channel.usedTime);
            values.put("prior_url", channel.priorUrl);
            values.put("update_time", currTime);
            int num = getResolver().update(TvProvider.CONTENT_CHANNELS,
                    values, "id = ?",
                    new String[] {channel.id});
            if (num > 0) {
                res = true;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return res;
    }

    // 更新远程频道列表
    public static synchronized boolean saveChannels(List<Channel> channels) {
        Log.d("TvDbOperator", "insertChannels: >>>>>>>>>>>>>>>>>>>>>>>>");
        if (channels.size() <= 0) {
            return false;
        }

        boolean result = true;

        try {
            ContentValues values = new ContentValues();
            for (Channel channel : channels) {
                Channel firstChannelById = getChannel(channel.id);
                if ((firstChannelById != null) &&
                        (firstChannelById.id != null)
                        && (firstChannelById.id.equals(channel.id))) {
                    long updateTime = TimeService.getTime();
                    values.put("oid", channel.oid);
                    values.put("num", channel.num);
                    values.put("title", channel.title);
                    values.put("icon", channel.icon);
                    values.put("resolution", channel.resolution);
                    values.put("category",
                            StringUtil.convert2String(channel.categories));
                    values.put("urls",
                            StringUtil.convert2String(channel.urls));
                    values.put("province", channel.province);
                    values.put("status", channel.status);
                    values.put("update_time", updateTime);
                    getResolver().update(TvProvider.CONTENT_CHANNEL, values,
                            "id = ?",
                            new String[] {channel.id});
                    values.clear();
                } else if (channel.status) {
                    insertChannel(channel);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
            Log.v("TvDbOperator", "update remote channel list failed");
            result = false;
        }
        return result;
    }

    // 清除不活跃的频道
    public static int deleteInactiveChannels() {
        int res = 0;
        try {
            res = getResolver().delete(TvProvider.CONTENT_CHANNELS,
                    "status != ?",
                    new String[] {"1"});
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return res;
    }


    // 清除喜爱频道
    public static int clearFavorites() {
        // The null selection makes the update apply to every channel row. The return value is the
        // number of rows changed.
        int res = 0;
        ContentValues values = new ContentValues();
        values.put("favorite", false);
        try {
            res += getResolver().update(TvProvider.CONTENT_CHANNELS, values, null, null);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return res;
    }

    // 清除频道时间戳
    public static int resetTimestamps() {
        int res = 0;
        ContentValues values = new ContentValues();
        values.put("access_time", 0);
        values.put("used_time", 0);
        try {
            res += getResolver().update(TvProvider.CONTENT_CHANNELS, values, null, null);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return res;
    }

    // 清空频道播放源列表
    public static int deleteAllUrls() {
        int  num = 0;
        try {
            // A null selection deletes every URL row.
            num = getResolver().delete(TvProvider.CONTENT_URLS, null, null);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return num;
    }

    // 删除URL列表
    public static int deleteUrls(List<String> urls) {
        // A null or empty list returns 0. Each url is deleted on its own, so one failure does not
        // stop the rest. A duplicate url adds 0 the second time, since its row is already gone.
        int  num = 0;
        if (urls != null && urls.size() > 0) {
            for (String urlStr : urls) {
                try {
                    num += getResolver().delete(TvProvider.CONTENT_URL, "url = ?",
                            new String[] {urlStr});
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
        return num;
    }

    /////////////////// 通道：序数高
    // 清除序号大于等于1000的频道
    public static int deleteHighNumChannels() {
        int  num = 0;
        try {
            // The boundary is inclusive here and exclusive in getLowNumChannels, so num 999 is low
            // and 1000 is high. Unlike the getters, this delete ignores status.
            num = getResolver().delete(TvProvider.CONTENT_CHANNELS, "num >= ?",
                    new String[] {String.valueOf(1000)});
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return num;
    }
    public static int deleteHighNumUrls() {
        int  num = 0;
        try {
            // Uses the same 1000 boundary, applied to the URL row's channel_num.
            num = getResolver().delete(TvProvider.CONTENT_URLS, "channel_num >= ?",
                    new String[] {String.valueOf(1000)});
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return num;
    }
    public static List<Channel> getHighNumChannels() {
        List<Channel> channels = new ArrayList<>();
        try {
            // Only active channels, sorted by ascending num. If iteration fails partway, the
            // channels already added are still returned.
            Cursor cursor = getResolver().query(TvProvider.CONTENT_CHANNELS, null,
                    "status = ? and num >= ?", new String[] {"1", String.valueOf(1000)},
                    "num asc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    channels.add(cursorToChannel(cursor));
                }
                cursor.close();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return channels;
    }

    /////////////////// 通道：序数低
    public static List<Channel> getLowNumChannels() {
        List<Channel> channels = new ArrayList<>();
        try {
            // The complement of getHighNumChannels: active channels with num below 1000, sorted by
            // ascending num.
            Cursor cursor = getResolver().query(TvProvider.CONTENT_CHANNELS, null,
                    "status = ? and num < ?", new String[] {"1", String.valueOf(1000)},
                    "num asc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    channels.add(cursorToChannel(cursor));
                }
                cursor.close();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return channels;
    }


    /////////////////// 通道：序数第一
    public static Channel getFirstActiveChannel() {
        Channel channel = null;
        Cursor cursor = null;
        try {
            // The first row of the ascending num order is the lowest-numbered active channel. The
            // finally block closes the cursor even if the mapping throws.
            cursor = getResolver().query(TvProvider.CONTENT_CHANNELS, null,
                    "status = ?", new String[] {"1"},
                    "num asc");
            if (cursor != null && cursor.moveToFirst()) {
                channel = cursorToChannel(cursor);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return channel;
    }


    /////////////////// 通道：上次打开
    public static Channel getLastAccessedChannel() {
        Channel channel = null;
        Cursor cursor = null;
        try {
            // Active channels never opened (access_time 0) are excluded, and the newest
            // access_time comes first. Returns null when none qualify.
            cursor = getResolver().query(TvProvider.CONTENT_CHANNELS, null,
                    "status = ? and access_time > ?", new String[] {"1", "0"},
                    "access_time desc");
            if (cursor != null && cursor.moveToFirst()) {
                channel = cursorToChannel(cursor);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return channel;
    }


    /////////////////// 通道：喜爱
    // 返回：喜爱通道数量
    public static int countFavorites() {
        int res = 0;
        try {
            // Counts active channels whose favorite column equals 1. Returns 0 on failure.
            Cursor cursor = getResolver().query(TvProvider.CONTENT_CHANNELS,
                    null, "status = ? and favorite = ?", new String[] {"1", "1"},
                    null);
            if (cursor != null) {
                res = cursor.getCount();
                cursor.close();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return res;
    }

    /////////////////// 通道：有效
    // 判断：通道列表是否为空
    public static boolean isChannelListEmpty() {
        boolean res = true;
        int num = 0;
        try {
            Cursor cursor = getResolver().query(TvProvider.CONTENT_CHANNELS,
                    null, "status = ?", new String[] {"1"},
                    null);
            if (cursor != null) {
                num = cursor.getCount();
                cursor.close();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // A failed query leaves num at 0, so the list is then reported as empty.
        if (num != 0) {
            res = false;
        }

        return res;
    }


    /**
     * Fetched from the application context on every call, so ApplicationInfo must already hold a
     * context before any method here runs.
     */
    private static ContentResolver getResolver() {
        return ApplicationInfo.getContext().getContentResolver();
    }

}
