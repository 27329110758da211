/*
 * Shows a remaining-time countdown as formatted text beside a circular progress wheel, and
 * switches the block between a full-size and a shrunk layout. onCounting refreshes the text and
 * the wheel from one remaining-time value. The wheel's fill is that value as a fraction of a
 * configured duration. setFullScreen records the current sizes, margins and text size the first
 * time it runs, derives the shrunk values from them once, and then applies one set or the other to
 * the container, the text and the wheel. onFinishInflate must have run first.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.widget.CircleProgressBar;
import com.alvilin.livevideo.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

public class EyeProtectCountDownView extends ScaleLayoutParamsLinearLayout {

    private static final String TAG = "EyeProtectCountDownView";

    private CircleProgressBar mCountDownWheel;
    private TextView mCountDownText;

    /**
     * Looked up by id in onFinishInflate. findViewById also matches the view it is called on, so
     * this can be this view itself. Its params must be RelativeLayout.LayoutParams for
     * setFullScreen.
     */
    private EyeProtectCountDownView mEyeProtectCountDownView;

    /**
     * Null until setFullScreen first runs. Whatever layout is in place on that first call becomes
     * the full-screen baseline, even if the call asks for the small mode.
     */
    private int[] originSize;
    private int[] originMargin;
    private int[] originTextMargin;
    private int[] originCircleMargin;

    private Float mOriginTextSize;
    private int[] smallCircleMargin;
    private int[] smallTextMargin;
    private int[] smallSize;
    private int[] smallMargin;
    private Float mSmallTextSize;

    public EyeProtectCountDownView(Context context) {
        super(context);
    }

    public EyeProtectCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * On first use the margins are copied, and a small variant is made that cuts only the left
     * margin to 40%, so 50px becomes 20px.
     */
    private void setCircleWheelSize(boolean fullscreen) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCountDownWheel.getLayoutParams();
        if (originCircleMargin == null) {
            originCircleMargin = new int[] {
                    layoutParams.leftMargin,
                    layoutParams.topMargin,
                    layoutParams.rightMargin,
                    layoutParams.bottomMargin
            };
            smallCircleMargin = new int[] {
                    (int) (layoutParams.leftMargin * 0.4),
                    layoutParams.topMargin,
                    layoutParams.rightMargin,
                    layoutParams.bottomMargin
            };
        }
        int[] sizeToSet = fullscreen ? originCircleMargin : smallCircleMargin;
        layoutParams.leftMargin = sizeToSet[0];
        layoutParams.topMargin = sizeToSet[1];
        layoutParams.rightMargin = sizeToSet[2];
        layoutParams.bottomMargin = sizeToSet[3];
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        if (fullscreen) {
            mCountDownWheel.setScaleX(1.f);
            mCountDownWheel.setScaleY(1.f);
        } else {
            // Scaling changes how the wheel is drawn, not the space it takes in the layout. The
            // 0.68 factor matches the container's height shrink in setFullScreen.
            mCountDownWheel.setScaleX(0.68f);
            mCountDownWheel.setScaleY(0.68f);
        }
        mCountDownWheel.setLayoutParams(layoutParams);
    }

    private void setCountDownText(long countDownTime) {
        String timeString = DateTimeUtil.formatTimeDynamic(countDownTime);
        mCountDownText.setText(timeString);
    }

    private void setProgress(long countDownTime) {
        int max = mCountDownWheel.getMaxProgress();
        // One hour in milliseconds, kept if the backend lookup throws.
        long duration = 3600 * 1000;
        try {
            duration = AlvilinApplication.getBackend().getLongConfig(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The float cast avoids integer division, which would give 0 for any value below the
        // duration. With 1,800,000 remaining of 3,600,000 and max 100, the result is 50.
        int curProgress = (int) (countDownTime / (float)duration * max);
        mCountDownWheel.setProgress(curProgress);
    }

    private void setTextSize(boolean fullscreen) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCountDownText.getLayoutParams();
        if (originTextMargin == null) {
            originTextMargin = new int[] {
                    layoutParams.leftMargin,
                    layoutParams.topMargin,
                    layoutParams.rightMargin,
                    layoutParams.bottomMargin
            };

            // Small text margins cut the left margin to 40% and the right to 70%, and keep top and
            // bottom.
            smallTextMargin = new int[] {
                    (int) (layoutParams.leftMargin * 0.4),
                    layoutParams.topMargin,
                    (int) (layoutParams.rightMargin * 0.7),
                    layoutParams.bottomMargin
            };
        }
        int[] marginSet = fullscreen ? originTextMargin : smallTextMargin;

        layoutParams.leftMargin = marginSet[0];
        layoutParams.topMargin = marginSet[1];
        layoutParams.rightMargin = marginSet[2];
        layoutParams.bottomMargin = marginSet[3];

        // getTextSize returns pixels, so the size is set back with COMPLEX_UNIT_PX. Thirty pixels
        // becomes 21px, or the size becomes 0.7px if the captured size is not positive.
        if (mOriginTextSize == null) {
            mOriginTextSize = mCountDownText.getTextSize();
            mSmallTextSize = (mOriginTextSize <= 0) ? 0.7f : mOriginTextSize * 0.7f;
        }
        float textSizeToSet = fullscreen ? mOriginTextSize : mSmallTextSize;
        mCountDownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeToSet);
        mCountDownText.setLayoutParams(layoutParams);
    }

    /**
     * The same value drives both the label and the wheel, so it must be in the configured
     * duration's unit.
     */
    public void onCounting(long countDownTime) {
        setCountDownText(countDownTime);
        setProgress(countDownTime);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCountDownWheel = (CircleProgressBar) findViewById(R.id.eye_protect_count_down_wheel);
        mCountDownText = (TextView) findViewById(R.id.eye_protect_count_down_time_text);
        mEyeProtectCountDownView = (EyeProtectCountDownView) findViewById(R.id.eye_protect_count_down_view);
    }

    public void setFullScreen(boolean fullscreen) {
        LogUtil.d(TAG, "setFullScreen, isFullScreen=" + fullscreen);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEyeProtectCountDownView.getLayoutParams();
        if (originSize == null) {
            originSize = new int[] {
                    layoutParams.width,
                    layoutParams.height
            };
            // The small set keeps the width and top margin, takes 68% of the height (200px becomes
            // 136px) and takes 70% of the right margin.
            smallSize = new int[] {
                    layoutParams.width,
                    (int) (originSize[1]* 0.68)
            };
            originMargin = new int[] {
                    layoutParams.rightMargin,
                    layoutParams.topMargin
            };
            smallMargin = new int[] {
                    (int) (layoutParams.rightMargin * 0.7),
                    layoutParams.topMargin
            };
        }
        int[] sizeToSet = fullscreen ? originSize : smallSize;
        int[] marginToSet = fullscreen ? originMargin : smallMargin;
        layoutParams.width = sizeToSet[0];
        layoutParams.height = sizeToSet[1];
        layoutParams.rightMargin = marginToSet[0];
        layoutParams.topMargin = marginToSet[1];

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // The text and the wheel are adjusted before the container's params are reassigned.
        setTextSize(fullscreen);
        setCircleWheelSize(fullscreen);
        mEyeProtectCountDownView.setLayoutParams(layoutParams);
    }

}
