/*
 * A clock widget showing time, date and weekday in three text views. Each is formatted with
 * DateFormat from a string-resource pattern. Inflation starts a self-rescheduling main-looper
 * message that refreshes the text every 10 seconds. Detaching the view does not stop it; only
 * destroy removes the pending message.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alvilin.common.util.SystemUtil;
import com.alvilin.livevideo.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

import java.util.Calendar;

public class TimeDateView extends ScaleLayoutParamsLinearLayout {

    private final int MSG_TIME_TICK = 1;

    private TextView mTimeInfo;
    private TextView mDateInfo;
    private TextView mWeekInfo;

    private Calendar mCalendar;

    private String mTimeFormat;
    private String mDateFormat;
    private String mWeekFormat;

    public TimeDateView(Context context) {
        super(context);
    }

    public TimeDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        mDateFormat = getContext().getString(R.string.format_only_data);
        mTimeFormat = getContext().getString(R.string.format_time);
        mWeekFormat = getContext().getString(R.string.format_date_recommend);

        mTimeInfo = (TextView) findViewById(R.id.time);
        mDateInfo = (TextView) findViewById(R.id.date);
        mWeekInfo = (TextView) findViewById(R.id.week);

        // Removing first keeps a single tick chain if init runs again, and the first update is
        // sent immediately rather than delayed.
        mHandler.removeMessages(MSG_TIME_TICK);
        mHandler.sendEmptyMessage(MSG_TIME_TICK);
    }

    /**
     * Bound to the main looper so the text views are always updated on the UI thread. As an
     * anonymous inner class it holds a reference to this view while messages are queued.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIME_TICK) {
                setDateTimeInfo();
                // Scheduled after each update, so ticks are 10 s plus handling time apart and the
                // displayed minute can lag by up to about 10 s.
                sendEmptyMessageDelayed(MSG_TIME_TICK, 10 * 1000);
            }
        }
    };

    private void setDateTimeInfo() {
        try {
            // The first tick uses Calendar.getInstance(), the device clock. Later ticks use
            // SystemUtil's time.
            if (mCalendar == null) {
                mCalendar = Calendar.getInstance();
            } else {
                mCalendar.setTimeInMillis(SystemUtil.currentTimeMillis());
            }

            // All three views are formatted from the same Calendar instant, so they agree within
            // one tick.
            mTimeInfo.setText(DateFormat.format(mTimeFormat, mCalendar));
            mDateInfo.setText(DateFormat.format(mDateFormat, mCalendar));
            mWeekInfo.setText(DateFormat.format(mWeekFormat, mCalendar));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
