/*
 * Shows a loading icon whose frame animation runs only while the view is visible. After inflation
 * the icon's drawable is kept if it is an AnimationDrawable. showLoading and hideLoading only
 * change visibility, and onVisibilityChanged starts or stops the animation in response, so callers
 * never drive the animation directly. Detaching from the window hides the view, which also stops
 * the animation.
 */
package com.alvilin.wawa.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class LoadingView extends ScaleLayoutParamsRelativeLayout {

    /**
     * Stays null when the load_icon drawable is not an AnimationDrawable; start and stop then do
     * nothing.
     */
    private AnimationDrawable mLoadingAnim;

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context) {
        super(context);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ImageView icon = (ImageView) findViewById(R.id.load_icon);
        Drawable loadingDrawable = icon.getDrawable();
        if (loadingDrawable instanceof AnimationDrawable) {
            mLoadingAnim = (AnimationDrawable) loadingDrawable;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // visibility belongs to changedView, which may be an ancestor rather than this view. Both
        // INVISIBLE and GONE stop the animation.
        if (visibility != VISIBLE) {
            stopLoadingAnim();
        } else {
            startLoadingAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    private void startLoadingAnim() {
        if (mLoadingAnim != null) {
            mLoadingAnim.start();
        }
    }

    private void stopLoadingAnim() {
        if (mLoadingAnim != null) {
            mLoadingAnim.stop();
        }
    }

    public void showLoading() {
        // The check skips a redundant setVisibility when the view is already shown.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    public void hideLoading() {
        if (getVisibility() == VISIBLE) {
            // GONE rather than INVISIBLE, so the hidden view takes no layout space.
            setVisibility(GONE);
        }
    }

    public void release() {
        hideLoading();
    }
}
