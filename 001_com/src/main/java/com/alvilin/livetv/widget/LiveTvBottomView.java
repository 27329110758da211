package com.alvilin.livetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alvilin.livetv.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

/**
 * A bottom bar holding a landscape-switch button and a progress bar that fades in and out when its
 * visibility changes. Both alpha animations are loaded in onFinishInflate before the children are
 * looked up. setVisibility starts the fade-out only when the bar is currently on screen and is
 * being hidden. The fade-in starts only after the bar has become visible.
 */
public class LiveTvBottomView extends ScaleLayoutParamsRelativeLayout {

    private ImageView mOrientationButton;
    private ProgressBar mProgressBar;
    private Animation mAnimIn;
    private Animation mAnimOut;

    public LiveTvBottomView(Context context) {
        super(context);
    }

    public LiveTvBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveTvBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initAnimation() {
        mAnimIn = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_from_0_to_1);
        mAnimOut = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_from_1_to_0);
    }

    /**
     * Returns the landscape-switch button, or null before inflation.
     */
    public View getClickableChild() {
        return mOrientationButton;
    }

    @Override
    protected void onFinishInflate() {
        // Loads the animations before the superclass finishes inflation, so they exist before any
        // later setVisibility call.
        initAnimation();
        super.onFinishInflate();
        mOrientationButton = (ImageView) findViewById(R.id.user_switch_landscape);
        mProgressBar = (ProgressBar) findViewById(R.id.live_bottom_progress_bar);
    }

    public void setOnClickListenerForChilds(View.OnClickListener listener) {
        mOrientationButton.setOnClickListener(listener);
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    @Override
    public void setVisibility(int visibility) {
        // The fade-out starts only if the bar is currently on screen, so hiding an already hidden
        // bar does not animate.
        if (isShown() && (visibility == View.GONE || visibility == View.INVISIBLE)) {
            startAnimation(mAnimOut);
        }
        super.setVisibility(visibility);
        // The fade-in starts after the visibility change, so it runs on a view that is already
        // visible.
        if (visibility == View.VISIBLE) {
            startAnimation(mAnimIn);
        }
    }
}
