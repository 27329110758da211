/*
 * Panel showing a channel's number, name, two text lines, a flag text and a progress bar. The
 * setters write straight into child views that onFinishInflate looks up, so they may only be
 * called after inflation finishes.
 */
package com.alvilin.livetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.R;

/**
 * 频道详情bar
 */
public class ProgramPanel extends ScaleLayoutParamsRelativeLayout {

    private TextView channelNumberView;
    private TextView channelNameView;
    private TextView eit1View;
    private TextView eit2View;
    private TextView flagView;

    /**
     * channelNumber and channelName keep the last values passed to the setters so other code can
     * read them back.
     */
    public int channelNumber;

    public String channelName;

    private ProgressBar progressBar;

    public ProgramPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProgramPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramPanel(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        channelNumberView = (TextView) findViewById(R.id.event_channel_num);
        channelNameView = (TextView) findViewById(R.id.event_channel_name);
        eit1View = (TextView) findViewById(R.id.event_eit_1);
        eit2View = (TextView) findViewById(R.id.event_eit_2);
        flagView = (TextView)findViewById(R.id.event_channel_flag);
        progressBar = (ProgressBar) findViewById(R.id.event_eit_1_bar);
    }

    public final void setChannelNumber(int number) {
        channelNumber = number;
        this.channelNumberView.setText(String.valueOf(number));
    }

    public final void setChannelName(String name) {
        channelName = name;
        // String.valueOf turns a null name into the text "null" on screen, while the field keeps
        // null.
        this.channelNameView.setText(String.valueOf(name));
    }

    public final void setEit1Text(String text) {
        this.eit1View.setText(text);
    }

    public final void setEit2Text(String text) {
        this.eit2View.setText(text);
    }

    public final void setFlagText(String text) {
        this.flagView.setText(text);
    }

    /**
     * The value is passed through unchanged, and ProgressBar clamps anything outside its own
     * range.
     */
    public final void setProgress(final int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
