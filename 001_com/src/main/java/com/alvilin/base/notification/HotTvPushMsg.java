/*
 * Carries a hot-TV program push: the channel id serves as the message id and the program title as
 * its info, alongside an image URL, start and end timestamps and a countdown length. A message is
 * built either through the full constructor or by parsing a JSON string, with the static factory
 * wrapping the parse and returning null on failure. Both paths bound the countdown, but with
 * different rules.
 */
package com.alvilin.base.notification;

import android.graphics.Bitmap;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HotTvPushMsg extends AbsPushMessage {

    public String channelId;
    public String imageUrl;
    public int progress;
    /**
     * Read from online params when the field initializes, before either constructor body runs; the
     * full constructor then overwrites it.
     */
    public int countDownSeconds = OnlineParamsLoader.getInt("hot_tv_push_countdown");
    public Bitmap icon;
    public String title;
    public long startTime;
    public long endTime;

    private final static String CHANNEL_ID = "channel_id";
    private final static String PICTURE = "program_pic";
    private final static String TITLE = "program_info";
    private final static String START_TIME = "start_timestamp";
    private final static String END_TIME = "end_timestamp";

    public HotTvPushMsg() {
    }

    public HotTvPushMsg(String channelId, String imageUrl, String title,
            long startTime, long endTime, int countDownSeconds) {
        super();
        this.channelId = channelId;
        this.imageUrl = imageUrl;
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.countDownSeconds = countDownSeconds;
        // A countdown of 1 or less, or above 20, falls back to 10.
        if (this.countDownSeconds <= 1 || this.countDownSeconds > 20) {
            this.countDownSeconds = 10;
        }
    }
    
    @Override
    public int getMessageType() {
        return 1;
    }

    @Override
    public String getId() {
        return channelId;
    }

    @Override
    public void setId(String id) {
        this.channelId = id;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String getInfo() {
        return title;
    }

    @Override
    public void setInfo(String info) {
        this.title = info;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public boolean isValid() {
        // Validity depends only on the channel id; title, image and times are not checked.
        return !StringUtil.isEmpty(channelId);
    }
    
    public void parseJSONString(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        // Channel id, title and both timestamps are required, so getString/getLong throw
        // JSONException if any is missing, while the picture uses optString and may be absent.
        this.channelId = jsonObject.getString(CHANNEL_ID);
        this.imageUrl = jsonObject.optString(PICTURE);
        this.title = jsonObject.getString(TITLE);
        this.startTime = jsonObject.getLong(START_TIME);
        this.endTime = jsonObject.getLong(END_TIME);
        // Unlike the constructor, a value above 20 is capped at 20 instead of reset, e.g. an
        // online value of 30 becomes 20, while 1 becomes 10.
        if (this.countDownSeconds <= 1) {
            this.countDownSeconds = 10;
        } else if (this.countDownSeconds > 20) {
            this.countDownSeconds = 20;
        }
    }
    public static HotTvPushMsg getInstanceByJSONString(String jsonString) {
        HotTvPushMsg item = null;
        try {
            item = new HotTvPushMsg();
            item.parseJSONString(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
            // Discards a partly filled object so callers get either a fully parsed message or
            // null.
            item = null;
        }
        return item;
    }
}
