/*
 * Clock that shows time and date in two TextViews, using format strings from resources, and
 * refreshes them on each time-tick broadcast once startTicking runs. onFinishInflate must run
 * before startTicking, and each startTicking needs one matching stopTicking, since both work on
 * the same receiver.
 */
package com.alvilin.launcher.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.livevideo.R;

import java.util.Calendar;

public class TimeDateView extends LinearLayout {
    /**
     * Created on the first update and reused; each later update sets it to the current time.
     */
    private Calendar calendar;

    private TextView timeText;
    private TextView dateText;

    private String dateFormat;
    private String timeFormat;

    private BroadcastReceiver tickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_TIME_TICK is sent once a minute.
            updateTime();
        }
    };

    public TimeDateView(Context context) {
        super(context);
    }

    public TimeDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dateFormat = getContext().getString(R.string.format_date);
        timeFormat = getContext().getString(R.string.format_time);

        timeText = (TextView) findViewById(R.id.time);
        dateText = (TextView) findViewById(R.id.date);
    }

    public final void startTicking() {
        // Updates at once so the text is right before the first tick, which can be up to a minute
        // away.
        updateTime();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        getContext().registerReceiver(tickReceiver, filter);
    }

    public final void stopTicking() {
        // The Context throws if the receiver is not registered, as after a second stop or a stop
        // without a start.
        getContext().unregisterReceiver(tickReceiver);
    }

    private void updateTime() {
        Calendar c = calendar;
        if (c == null) {
            c = Calendar.getInstance();
            calendar = c;
        } else {
            c.setTimeInMillis(System.currentTimeMillis());
        }

        // Both texts come from the same Calendar, so time and date always agree.
        timeText.setText(DateFormat.format(timeFormat, c));
        dateText.setText(DateFormat.format(dateFormat, c));
    }
}
