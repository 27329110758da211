/*
 * Draws a selection border over an app recommendation cell and plays a short zoom animation on
 * request. After inflation it looks up its icon, name, tag, download mask and progress views into
 * public fields for callers to fill, and those fields stay null until onFinishInflate runs. The
 * border follows the View's selected state, while the zoom runs only when a caller invokes
 * onSelected, so callers drive both to keep them in step.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.anim.AnimUtil;
import com.alvilin.common.anim.animators.ZoomScaleInAnimator;
import com.alvilin.common.anim.animators.ZoomScaleOutAnimator;
import com.alvilin.common.widget.CircleProgressBar;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class AppRecommendItemView extends ScaleLayoutParamsRelativeLayout {
    private static final String TAG = AppRecommendItemView.class.getSimpleName();

    /**
     * Border drawable, loaded on the first selected draw and reused for every later frame.
     */
    private NinePatchDrawable mBoundDrawable;
    public ImageView mIcon;
    public TextView mAppName;
    public TextView mRecommendTagIcon;
    public ImageView mDownloadMask;
    public CircleProgressBar mProgressCircle;
    public TextView mProgressText;
    public AppRecommendItemView(Context context) {
        super(context);
    }

    public AppRecommendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the border lands on top of them, stretched over the full
        // cell, e.g. 0,0 to 200,120 for a 200 by 120 view. Any exception from loading or drawing
        // is printed and that frame has no border.
        super.dispatchDraw(canvas);
        if (isSelected()) {
            try {
                if (mBoundDrawable == null) {
                    mBoundDrawable = (NinePatchDrawable) getContext().getResources().getDrawable(R.drawable.binding_phone_app_item_selector_bg);
                }
                Rect rect = new Rect(0, 0, getWidth(), getHeight());
                mBoundDrawable.setBounds(rect);
                mBoundDrawable.draw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAppName = (TextView)findViewById(R.id.tv_app_name);
        mIcon = (ImageView)findViewById(R.id.iv_app_icon);
        mRecommendTagIcon = (TextView) findViewById(R.id.tv_app_namerecommend_tag_icon);
        mDownloadMask = (ImageView) findViewById(R.id.download_mask);
        mProgressCircle = (CircleProgressBar) findViewById(R.id.cpb_progress);
        mProgressText = (TextView) findViewById(R.id.tv_progress);
    }

    /**
     * Both branches run a 60 ms decelerating animator on this view; the selected state itself is
     * not changed here.
     */
    public void onSelected(boolean isSelected) {
        if (isSelected) {
            AnimUtil.with(ZoomScaleInAnimator.class).duration(60L).interpolate(new DecelerateInterpolator()).playOn(this);
        } else {
            AnimUtil.with(ZoomScaleOutAnimator.class).duration(60L).interpolate(new DecelerateInterpolator()).playOn(this);
        }
    }
}
