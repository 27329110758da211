/*
 * Abstract base for push message bodies whose subclasses supply the id, text, image URL and a
 * start/end time window. The constructor reads the countdown from an online parameter and passes
 * it through setCountDown, which clamps it to 10–20. getProgress turns the time window into a
 * 0–100 percentage for a given timestamp.
 */
package com.alvilin.base.notification;

import com.alvilin.base.setting.OnlineParamsLoader;

// 推送消息的体内容：对应的类型、角标、标题
public abstract class AbsPushMessage {
    public static final int COUNTDOWN_DEFAULT = 10;
    public static final int COUNTDOWN_MAX = 20;
    public static final int MSG_TYPE_HOT_TV     = 0x01;
    public static final int MSG_TYPE_LIVE_PROGRAM = 0x02;
    /**
     * Replaced in the constructor by a clamped value, so after construction it lies within
     * COUNTDOWN_DEFAULT..COUNTDOWN_MAX.
     */
    protected long countDown = 10;
    public AbsPushMessage() {
        setCountDown(OnlineParamsLoader.getInt("hot_tv_push_countdown"));
    }
    public abstract int getMessageType();
    public abstract String getId();
    public abstract void setId(String id);
    public abstract String getImageUrl();
    public abstract void setImageUrl(String url);
    public abstract String getInfo();
    public abstract void setInfo(String info);
    public abstract long getStartTime();
    public abstract void setStartTime(long startTime);
    public abstract long getEndTime();
    public abstract void setEndTime(long endTime);
    public abstract boolean isValid();

    public long getCountDown() {
        return countDown;
    }
    /**
     * Clamps to [10, 20]: 5 becomes 10, 25 becomes 20, and 15 is kept.
     */
    public void setCountDown(long countDown) {
        if (countDown < COUNTDOWN_DEFAULT) {
            this.countDown = COUNTDOWN_DEFAULT;
        } else if (countDown > COUNTDOWN_MAX) {
            this.countDown = COUNTDOWN_MAX;
        } else {
            this.countDown = countDown;
        }
    }

    /**
     * Returns 100 when the window is empty or reversed, or when the timestamp is at or past the
     * end. Returns 0 before the start, and otherwise the elapsed percentage.
     */
    public int getProgress(long currentTimeStamp) {
        int progress = 100;
        if (getEndTime() > getStartTime()) {
            if (currentTimeStamp < getEndTime()) {
                progress = 0;
                if (currentTimeStamp >= getStartTime()) {
                    // Multiplies before dividing so integer division keeps precision; for example,
                    // start 1000, end 2000 and now 1250 give 250*100/1000 = 25.
                    progress = (int) ((currentTimeStamp - getStartTime()) * 100 / (getEndTime() - getStartTime()));
                }
            }
        }
        return progress;
    }
    @Override
    public String toString() {
        return "{ id: " + this.getId() + ", info: " + this.getInfo() + ", startTime: " + this.getStartTime()
                + ", endTime: " + this.getEndTime() + ", image url: " + this.getImageUrl() + " }";
    }
}
