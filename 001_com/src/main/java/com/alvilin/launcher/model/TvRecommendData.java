/*
 * A picture tile for a timed broadcast, showing a progress bar and a status tag between startTime
 * and endTime. setData parses both times and then does one of two things: it hands backupData to
 * mNotifyChangeListener when a time parses to 0 or the window is over and a backup exists, or it
 * schedules a message on a main-looper handler. That handler advances the bar in whole minutes
 * every 30 seconds while the window is open and waits until the start before beginning. At the end
 * it shows the finished state and sends a broadcast. mStartTime and mEndTime are shared by setData
 * and the handler, so calling setData again with the same window keeps the running schedule
 * instead of restarting it.
 */
package com.alvilin.launcher.model;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.launcher.widget.TvRecommendDataView;
import com.alvilin.livevideo.R;

import java.util.Map;

public class TvRecommendData extends ImageData {
    private static final long serialVersionUID = 1L;
    /**
     * The only message code the handler reacts to.
     */
    private final int MSG_SEEK_TIME_BAR = 1;

    /**
     * Window bounds as getTime() values from the last setData. They are 0 before the first call
     * and after a switch to the backup tile, and the handler reads them on each tick.
     */
    private long mStartTime;
    private long mEndTime;
    private ProgressBar mTimeBar;
    private TextView mTagView;
    private Handler mHandler;

    public TvRecommendData(String width, String height, String gravity,
        String label, String background, String defBackground, String def_icon) {
	    super(width, height, gravity, label, background, defBackground, def_icon);
	}
	
	public TvRecommendData(Map<String, String> attrs, String pageName) {
        super(attrs, pageName);
    }

    public TvRecommendData(Parcel p) {
        super(p);
    }

    /**
     * No field of this class is written, so the window bounds and views start empty after
     * unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        super.writeToParcel(dest, arg1);
    }
    @Override
    public int describeContents() {
        return 16385;
    }
    
    public static final Parcelable.Creator<TvRecommendData> CREATOR = new Parcelable.Creator<TvRecommendData>() {
        @Override
        public TvRecommendData createFromParcel(Parcel p) {
            return new TvRecommendData(p);
        }

        @Override
        public TvRecommendData[] newArray(int size) {
            return new TvRecommendData[size];
        }
    };
    
    @Override
    public boolean equals(Object obj) {
        // Besides size, link and texts, this compares the time window, apiUrl, clickEvent,
        // showLabel and backupId, so a changed schedule makes tiles unequal.
        if (obj instanceof TvRecommendData) {
            TvRecommendData other = (TvRecommendData) obj;
            if (width != other.width) {
                return false;
            }
            if (height != other.height) {
                return false;
            }
            if (!StringUtil.isEqualsString(link, other.link)) {
                return false;
            }
            if (!StringUtil.isEqualsString(background, other.background)) {
                return false;
            }
            if (!StringUtil.isEqualsString(defBackground, other.defBackground)) {
                return false;
            }
            if (!StringUtil.isEqualsString(label, other.label)) {
                return false;
            }
            if (!StringUtil.isEqualsString(apiUrl, other.apiUrl)) {
                return false;
            }
            if (!StringUtil.isEqualsString(showLabel, other.showLabel)) {
                return false;
            }
            if (!StringUtil.isEqualsString(clickEvent, other.clickEvent)) {
                return false;
            }
            if (!StringUtil.isEqualsString(startTime, other.startTime)) {
                return false;
            }
            if (!StringUtil.isEqualsString(endTime, other.endTime)) {
                return false;
            }
            if (!StringUtil.isEqualsString(backupId, other.backupId)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected View getInnerView(Context context) {
        // Created once per tile on the main looper, so ticks run on the UI thread that owns the
        // bar and tag.
        if (mHandler == null) {
            mHandler = new LiveProgressHandler(Looper.getMainLooper());
        }
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TvRecommendDataView view = (TvRecommendDataView) inflater
            .inflate(R.layout.launcher_item_content_tv_recommend, null, false);

        // Keeps the bar and tag of the newest inflated view; ticks update only these, not earlier
        // views.
        mTimeBar = (ProgressBar) (view
            .findViewById(R.id.tv_recommend_processbar));
        mTagView = (TextView) (view.findViewById(R.id.tv_tag));
        return view;
    }

    @Override
    protected void setData() {
        try {
            // Does nothing until the parent has built its view.
            if (mView != null) {

                // Without both times the schedule is skipped and only the view's data is set.
                if (!StringUtil.isEmptyString(startTime) && !StringUtil.isEmptyString(endTime)) {
                    long fromTimeLong = DateTimeUtil.parseDate(startTime).getTime();
                    long toTimeLong = DateTimeUtil.parseDate(endTime).getTime();

                    // A time that parses to 0 switches to the backup tile, but only when both a
                    // listener and a backup exist. The bounds are reset so a later real window
                    // never matches the old one.
                    if ((fromTimeLong == 0 || toTimeLong == 0)
                        && (mNotifyChangeListener != null && backupData != null)) {
                        mStartTime = 0;
                        mEndTime = 0;
                        mNotifyChangeListener.onChangeData(backupData);
                        return;
                    }

                    // Same window as last time: the running schedule stays. A tick is sent only
                    // when none is pending, so rebinding does not stack ticks.
                    if (mStartTime == fromTimeLong && mEndTime == toTimeLong) {
                        if (!mHandler.hasMessages(MSG_SEEK_TIME_BAR)) {
                            mHandler.sendEmptyMessage(MSG_SEEK_TIME_BAR);
                        }
                    } else {
                        // New window: the pending tick for the old one is dropped before the new
                        // bounds are stored.
                        mHandler.removeMessages(MSG_SEEK_TIME_BAR);
                        mStartTime = fromTimeLong;
                        mEndTime = toTimeLong;

                        long currentTimeLong = SystemUtil.currentTimeMillis();
                        // progress is counted in minutes
                        int max = (int) ((mEndTime - mStartTime) / (60 * 1000));
                        // A window from 10:00 to 11:30 gives max 90. A window shorter than one
                        // minute gives 0 and leaves the bar's previous max in place.
                        if (max > 0) {
                            mTimeBar.setMax(max);
                        }
                        // Before the start, the bar is empty and one tick is timed for the start.
                        // Five minutes early, for example, means a delay of 300000 ms.
                        if (currentTimeLong < mStartTime) {
                            mTagView.setText(R.string.ready_start_live_tv);
                            mTimeBar.setProgress(0);
                            mHandler.sendEmptyMessageDelayed(MSG_SEEK_TIME_BAR,
                                mStartTime - currentTimeLong);
                        } else if (currentTimeLong > mEndTime) {
                            // After the end, the tile switches to the backup when possible.
                            // Otherwise it shows a full bar and the finished tag with no tick
                            // scheduled.
                            if (mNotifyChangeListener != null && backupData != null) {
                                mStartTime = 0;
                                mEndTime = 0;
                                mNotifyChangeListener.onChangeData(backupData);
                                return;
                            }
                            mTimeBar.setProgress(mTimeBar.getMax());
                            mTagView.setText(R.string.end_live_tv);
                        } else {
                            // Inside the window the first tick is sent at once and the handler
                            // sets the progress. With max 0 no tick starts and the tag stays as it
                            // was.
                            if (max > 0) {
                                mTagView.setText(R.string.start_live_tv);
                                mHandler.sendEmptyMessage(MSG_SEEK_TIME_BAR);
                            }
                        }
                    }
                }

                // Reached on every path that did not switch to the backup, after the schedule is
                // settled.
                TvRecommendDataView dataView = (TvRecommendDataView) mView.getContentView();
                dataView.setData(this);
            }
        } catch (Exception e) {
            // Any exception from parsing or from the views is printed and dropped, and the view
            // keeps its earlier data.
            e.printStackTrace();
        }
    }

    /**
     * Reads the enclosing tile's window fields at every tick, so a setData that changes them
     * changes what the next tick does.
     */
    private final class LiveProgressHandler extends Handler {

        public LiveProgressHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SEEK_TIME_BAR) {
                TextView tagView = mTagView;
                ProgressBar progressBar = mTimeBar;
                if (tagView != null && progressBar != null) {
                    long currentTimeLong = SystemUtil.currentTimeMillis();
                    // The comparisons are strict: at exactly mStartTime or mEndTime no branch
                    // matches and no further tick is sent.
                    if (currentTimeLong > mStartTime && currentTimeLong < mEndTime) {
                        tagView.setText(R.string.start_live_tv);
                        // Whole minutes elapsed, so 45 min 40 s after the start gives progress 45.
                        // Ticks repeat every 30 seconds while the window is open.
                        progressBar.setProgress((int) ((currentTimeLong - mStartTime) / (60 * 1000)));
                        sendEmptyMessageDelayed(MSG_SEEK_TIME_BAR, 30 * 1000);
                    } else if (currentTimeLong < mStartTime) {
                        tagView.setText(R.string.ready_start_live_tv);
                        progressBar.setProgress(0);
                        // One wake-up at the start, after which the first branch takes over.
                        sendEmptyMessageDelayed(MSG_SEEK_TIME_BAR, mStartTime - currentTimeLong);
                    } else if (currentTimeLong > mEndTime) {
                        // With a backup, the listener takes over. Without one, the finished state
                        // is shown and the broadcast sent. No further tick follows in either case.
                        if (mNotifyChangeListener != null && backupData != null) {
                            mNotifyChangeListener.onChangeData(backupData);
                        } else {
                            progressBar.setProgress(progressBar.getMax());
                            tagView.setText(R.string.end_live_tv);
                            sendUpdateMetroBroadcast();
                        }
                    }
                }
            }
        }
    }
    /**
     * Sent only after the window has ended with no backup tile to switch to.
     */
    private void sendUpdateMetroBroadcast() {
        Intent intent = new Intent("intent.update.metro");
        ApplicationInfo.sContext.sendBroadcast(intent);
    }

}
