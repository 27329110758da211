/*
 * Parses a push JSON string on its own thread, checks its channel, title and time window, computes
 * a percent progress, downloads an icon, and reports the result to a listener. Each run delivers
 * at most one callback, because the listener is cleared after use. Delivery and clearing happen
 * under the object lock that stopParsing also takes, so once stopParsing returns no further
 * callback arrives.
 */
package com.alvilin.common.notification;

import android.graphics.Bitmap;

import com.alvilin.base.notification.HotTvPushMsg;
import com.alvilin.common.util.ImageUtils;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import app.display.scale.ScaleUtil;

public final class ParseHotTvPushMsgThread extends Thread {
    
    public interface PushMsgListener {
        void onReady(HotTvPushMsg msg);
        void onUnavailable(HotTvPushMsg msg);
    }

    private static final String TAG = "ParseHotTvPushMsgThread";
    private static final int ICON_TIMEOUT_MS = ScaleUtil.scale(200);
    private PushMsgListener listener;
    private String pushJson;
    
    public ParseHotTvPushMsgThread(String content, PushMsgListener listener) {
        this.pushJson = content;
        this.listener = listener;
    }
    
    /**
     * Holding the lock here means a callback already running finishes first. Any later delivery in
     * run sees the null listener and is dropped.
     */
    public synchronized void stopParsing() {
        this.listener = null; // just for safe
        interrupt();
        LogUtil.w(TAG, "stop thread");
    }
    
    /**
     * Makes up to three download attempts and returns the first bitmap with positive width and
     * height. It returns null for an empty URL, when all three attempts fail, or on interruption.
     * Thread.interrupted() checks the current thread and clears its flag.
     */
    private static Bitmap loadBitmapWithRetry(String imageUrl) {
        Bitmap icon = null;
        if (!StringUtil.isEmpty(imageUrl)) {
            for (int i = 0; i < 3; i++) {
                try {
                    if (interrupted()) {
                        break;
                    }
                    icon = ImageUtils.getBitmapFromUrl(imageUrl,
                            10000,
                            ICON_TIMEOUT_MS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (icon != null && icon.getWidth() > 0 && icon.getHeight() > 0) {
                    return icon;
                }
            }
        }
        return null;
    }

    /**
     * Skipped entirely once stopParsing or an earlier callback has cleared the listener.
     */
    private synchronized void notifyUnavailable(HotTvPushMsg msg) {
        if (this.listener != null) {
            this.listener.onUnavailable(msg);
            this.listener = null;
        }
    }
    
    @Override
    public final void run() {
        
        HotTvPushMsg msg = new HotTvPushMsg();
        try {
            msg.parseJSONString(pushJson);
        } catch (Exception e) {
            LogUtil.e(TAG, "get illegal json string:" + pushJson);
            e.printStackTrace();
            // Null is passed because the parsed object is unusable here.
            notifyUnavailable(null);
            return;
        }
        if (StringUtil.isEmpty(msg.channelId) || StringUtil.isEmpty(msg.title)) {
            // 异常json
            notifyUnavailable(null);
            return;
        }
        long cur = SystemUtil.currentTimeMillis();
        // Rejects an empty or inverted window, and a countdown that would outlast endTime.
        // Example: cur=1000, countDownSeconds=5, endTime=5500 gives 1000+5000=6000 > 5500, so the
        // message is unavailable.
        if (msg.startTime >= msg.endTime
                || msg.endTime < cur + msg.countDownSeconds * 1000L) {
            // 返回的数据异常
            LogUtil.e(TAG, "get inavailable time ticks:" 
                    + msg.startTime + "--" + msg.endTime);
            LogUtil.e(TAG, "-- the current time and countdown time:" 
                    + cur + "--" + msg.countDownSeconds * 1000);
            notifyUnavailable(msg);
            return;
        }
        
        // The check above guarantees startTime < endTime, so the divisor is positive. Example:
        // start 0, end 10000, cur 2500 gives progress 25. A cur before startTime gives a negative
        // value.
        long progressLength = msg.endTime - msg.startTime; // 毫秒
        long positionLength = cur - msg.startTime;
        msg.progress = (int) (positionLength * 100 / progressLength);
        
        // Chinese: 需要向服务器取小图标
        // English: need to load little icon from server
        msg.icon = loadBitmapWithRetry(msg.imageUrl);
        
        // Exceptions thrown by onReady are swallowed, and the listener is still cleared
        // afterwards.
        synchronized (this) {
            if (listener != null) {
                try {
                    listener.onReady(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener = null;
            } else {
                LogUtil.w(TAG, "listener is null");
            }
        }
    }
}
