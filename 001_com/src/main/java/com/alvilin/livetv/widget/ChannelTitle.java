/*
 * A title bar showing a channel's number and name; null text for either is shown as an empty
 * string, and the text views are found in onFinishInflate, so the setters need inflation to have
 * run first.
 */
package com.alvilin.livetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alvilin.livetv.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

public class ChannelTitle extends ScaleLayoutParamsLinearLayout {

    private TextView mChName;
    private TextView mChNum;

    public ChannelTitle(Context context) {
        super(context);
    }

    public ChannelTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mChNum = (TextView) findViewById(R.id.ch_num);
        mChName = (TextView) findViewById(R.id.ch_name);
    }

    public void setChannelName(String name) {
        mChName.setText(name != null ? name : "");
    }

    public void setChannelNum(String num) {
        mChNum.setText(num != null ? num : "");
    }

    /**
     * Sets both fields in one call, each following the same null-to-empty rule as the single
     * setters.
     */
    public void setChannelTitle(String name, String num) {
        if (name != null) {
            mChName.setText(name);
        } else {
            mChName.setText("");
        }
        if (num != null) {
            mChNum.setText(num);
        } else {
            mChNum.setText("");
        }
    }
}
