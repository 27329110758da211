/*
 * Shows a banner about watch time with an in animation and hides it with an out animation. show
 * sizes the banner for the mode, then sets its text, starts the in animation and makes it visible.
 * hide starts the out animation and sets the view GONE in the same call. On the first
 * setFullScreen call the text size and height are captured, and their small values, 70% and 68%,
 * are derived once.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.common.anim.AnimUtil;
import com.alvilin.common.anim.animators.EyeProtectPromptInAnimator;
import com.alvilin.common.anim.animators.EyeProtectPromptOutAnimator;
import com.alvilin.livevideo.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

public class EyeProtectPromptView extends ScaleLayoutParamsLinearLayout {
    /**
     * setText treats any type above WATCH_OVER as the "on" case, so only values of 0 or below
     * select the "off" text.
     */
    public static final int WATCH_OVER = 0;
    public static final int WATCH_START = 1;

    private static final int HIDE_ANIM_DURATION = 1500;
    private static final int SHOW_ANIM_DURATION = 200;
    private TextView mText;

    private EyeProtectPromptView mEyeProtectPromptView;

    private Float mOriginTextSize;
    private Float mSmallTextSize;
    private Integer originHeight;
    private Integer smallHeight;

    public EyeProtectPromptView(Context context) {
        super(context);
    }

    public EyeProtectPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setText(int promptType, long hasWatchTime, long totalWatchTime) {
        String promptText;
        // The "on" text is filled with the watched time and the total, each formatted by
        // DateTimeUtil. The "off" text takes no arguments.
        if (promptType > WATCH_OVER) {
            String onTime = DateTimeUtil.formatTimeOffsetV2(hasWatchTime);
            String allTime = DateTimeUtil.formatTimeOffsetV2(totalWatchTime);
            promptText = getContext().getString(R.string.eye_protect_prompt_text_on, onTime, allTime);
        } else {
            promptText = getContext().getString(R.string.eye_protect_prompt_text_off);
        }
        mText.setText(promptText);
    }

    public void hide() {
        AnimUtil.with(EyeProtectPromptOutAnimator.class)
                .duration(HIDE_ANIM_DURATION)
                .interpolate(new DecelerateInterpolator())
                .playOn(this);
        setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mText = (TextView) findViewById(R.id.eye_protect_prompt_text);
        // May resolve to this view itself, since findViewById also matches the view it is called
        // on.
        mEyeProtectPromptView = (EyeProtectPromptView) findViewById(R.id.eye_progress_prompt);
    }

    public void setFullScreen(boolean fullscreen) {
        ViewGroup.LayoutParams layoutParams = mEyeProtectPromptView.getLayoutParams();
        if (mOriginTextSize == null) {
            mOriginTextSize = mText.getTextSize();
            // getTextSize is in pixels, hence COMPLEX_UNIT_PX below. A 40px size gives a small
            // size of 28px, and a non-positive size gives 0.7px.
            mSmallTextSize = (mOriginTextSize <= 0) ? 0.7f : mOriginTextSize * 0.7f;
        }
        float textSizeToSet = fullscreen ? mOriginTextSize : mSmallTextSize;
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeToSet);

        if (originHeight == null) {
            originHeight = layoutParams.height;
            // The first height seen is the full-screen baseline, so 100px gives a small height of
            // 68px.
            smallHeight = (int) (originHeight * 0.68);

        }
        layoutParams.height = fullscreen ? originHeight : smallHeight;
        mEyeProtectPromptView.setLayoutParams(layoutParams);
    }

    public void show(int promptType, long hasWatchTime, long totalWatchTime, boolean fullscreen) {
        setFullScreen(fullscreen);
        setText(promptType, hasWatchTime, totalWatchTime);
        AnimUtil.with(EyeProtectPromptInAnimator.class)
                .duration(SHOW_ANIM_DURATION)
                .interpolate(new DecelerateInterpolator())
                .playOn(this);
        setVisibility(View.VISIBLE);
    }

    /**
     * Full-screen prompt of the video play screen: a positive watch limit shows the "on" text with
     * that limit, 0 the "off" text.
     */
    public void show(long totalWatchTime) {
        show(totalWatchTime > 0 ? WATCH_START : WATCH_OVER, 0, totalWatchTime, true);
    }
}
