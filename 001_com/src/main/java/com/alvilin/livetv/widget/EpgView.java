/*
 * An EPG overlay showing a channel's number, name and mode, the current and next programme, and a
 * progress bar. It also has menu, channel-list and portrait icons that share one click listener.
 * The child views are found in onFinishInflate, so the setters need inflation to have run first.
 * The view consumes every touch on it. Each visibility change also decides whether the portrait
 * icon shows, based on touch mode and a device compatibility setting.
 */
package com.alvilin.livetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.livetv.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class EpgView extends ScaleLayoutParamsRelativeLayout {

    private TextView mFlagView;
    private TextView mNumView;
    private TextView mNameView;
    private TextView mViewEit1;
    private TextView mViewEit2;
    private ProgressBar mBar;
    private LinearLayout mMenuIcon;
    private LinearLayout mOkIcon;
    private LinearLayout mPortraitIcon;

    public EpgView(Context context) {
        super(context);
    }

    public EpgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNumView = (TextView) findViewById(R.id.view_ch_num);
        mNameView = (TextView) findViewById(R.id.view_ch_name);
        mViewEit1 = (TextView) findViewById(R.id.view_ch_eit1);
        mViewEit2 = (TextView) findViewById(R.id.view_ch_eit2);
        mFlagView = (TextView) findViewById(R.id.view_ch_mode);
        mBar = (ProgressBar) findViewById(R.id.view_ch_bar);
        mMenuIcon = (LinearLayout) findViewById(R.id.menu_button);
        mOkIcon = (LinearLayout) findViewById(R.id.channel_list_button);
        mPortraitIcon = (LinearLayout) findViewById(R.id.user_switch_portrait);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes all touches, so taps on the overlay do not reach views behind
        // it.
        return true;
    }

    public void setCurrentProgram(String program) {
        mViewEit1.setText(program);
    }

    public void setMode(String modeDesc) {
        mFlagView.setText(modeDesc);
    }

    public void setNextProgram(String program) {
        mViewEit2.setText(program);
    }

    /**
     * One listener serves all three icons, so it must tell them apart by view id.
     */
    public void setOnClickListenerForChilds(View.OnClickListener listener) {
        mMenuIcon.setOnClickListener(listener);
        mOkIcon.setOnClickListener(listener);
        mPortraitIcon.setOnClickListener(listener);
    }

    public void setProgramName(String name) {
        // String.valueOf turns a null name into the literal text "null" instead of an empty
        // string.
        mNameView.setText(String.valueOf(name));
    }

    public void setProgramNum(int num) {
        mNumView.setText(String.valueOf(num));
    }

    public void setProgressBar(int progress) {
        mBar.setProgress(progress);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Runs on every visibility change, including hiding. In touch mode the portrait icon is
        // shown unless isShieldGravity is set. Outside touch mode it is hidden. In touch mode with
        // that setting on, it is left as it is.
        if (!DeviceCompatibilitySetting.isShieldGravity() && isInTouchMode() &&
                mPortraitIcon.getVisibility() != View.VISIBLE) {
            mPortraitIcon.setVisibility(View.VISIBLE);
        } else if (!isInTouchMode() && mPortraitIcon.getVisibility() == View.VISIBLE) {
            mPortraitIcon.setVisibility(View.GONE);
        }
    }
}
