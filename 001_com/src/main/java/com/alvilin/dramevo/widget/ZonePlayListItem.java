/*
 * Renders one zone play list row that grows and reveals a shadow when selected, and shrinks back
 * when deselected. onFinishInflate binds the child views, sets the row height and builds both
 * animator sets, so it must run before onSelected. Both alpha animators feed onAnimationUpdate,
 * which stores a value from 0 to 255 in mAlpha and invalidates. dispatchDraw then paints the
 * shadow over the children with that alpha.
 */
package com.alvilin.dramevo.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import app.display.scale.ScaleUtil;

import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class ZonePlayListItem extends ScaleLayoutParamsRelativeLayout
        implements RecordFocusListView.ItemStateListener,
        ValueAnimator.AnimatorUpdateListener {

    ImageView mPlayIcon;

    TextView mDuration;

    TextView mTitle;

    TextView mSubtitle;

    ImageView mPlayingAnim;

    ImageView mShadowCover;

    private Drawable mShadowDrawable = getResources().getDrawable(R.drawable.temp_list_thumb_shade);

    private Rect mShadowPadding = new Rect();

    /**
     * Shadow alpha from 0 to 255; starting at 0 keeps the shadow invisible until the first
     * selection.
     */
    private int mAlpha = 0;
    private AnimatorSet mInAnim;
    private AnimatorSet mOutAnim;

    public ZonePlayListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawShadow(canvas);
    }

    private void drawShadow(Canvas canvas) {
        // The bounds are the drawing rect grown by the drawable's padding on each side: an
        // unscrolled 400×108 row with padding 12 gives -12,-12 to 412,120.
        Rect rect = new Rect();
        getDrawingRect(rect);
        offsetDescendantRectToMyCoords(this, rect);
        Rect rect1 = new Rect(rect.left - mShadowPadding.left, rect.top - mShadowPadding.top, rect.right + mShadowPadding.right, rect.bottom + mShadowPadding.bottom);
        mShadowDrawable.setAlpha(mAlpha);
        mShadowDrawable.setBounds(rect1);
        mShadowDrawable.draw(canvas);
    }

    private void initAnim() {
        // Both sets run for 150 ms, pairing a 1 to 1.1 scale on both axes with an alpha count from
        // 0 to 255; the out set reverses all three values.
        ObjectAnimator overviewInTransX = ObjectAnimator.ofFloat(this, "scaleX", 1,1.1f);
        ObjectAnimator overviewInTransY = ObjectAnimator.ofFloat(this, "scaleY", 1,1.1f);
        ValueAnimator overviewInAlpha = ValueAnimator.ofInt(0, 255);
        overviewInAlpha.addUpdateListener(this);
        mInAnim = new AnimatorSet();
        mInAnim.play(overviewInTransX).with(overviewInTransY).with(overviewInAlpha);
        mInAnim.setDuration(150L);

        ObjectAnimator overviewOutTransX = ObjectAnimator.ofFloat(this, "scaleX", 1.1f,1);
        ObjectAnimator overviewOutTransY = ObjectAnimator.ofFloat(this, "scaleY", 1.1f,1);
        ValueAnimator overviewOutAlpha = ValueAnimator.ofInt(255, 0);
        overviewOutAlpha.addUpdateListener(this);
        mOutAnim = new AnimatorSet();
        mOutAnim.play(overviewOutTransX).with(overviewOutTransY).with(overviewOutAlpha);
        mOutAnim.setDuration(150L);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // At 51 the cover alpha becomes 0.8 and the play icon's 0.2, so the icon fades in as the
        // cover fades out; invalidate redraws the shadow with the new mAlpha.
        mAlpha = (int) animation.getAnimatedValue();
        mShadowCover.setAlpha(1 - (float) mAlpha / 255.0f);
        mPlayIcon.setAlpha( (float) mAlpha / 255.0f);
        invalidate();
    }

    @Override
    public void onClicked(boolean playing) {
        mPlayingAnim.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (params != null) {
            // A height of 108 goes through ScaleUtil and is applied only when layout params
            // already exist.
            params.height = ScaleUtil.scaleHeight(108);
            this.setLayoutParams(params);
        }

        mShadowDrawable.getPadding(mShadowPadding);
        // The play icon starts hidden and appears only as the in-animation raises its alpha.
        mPlayIcon.setAlpha(0.0f);
        initAnim();
    }

    @Override
    public void onSelected(boolean select) {
        if (select) {
            mInAnim.start();
        } else {
            mOutAnim.start();
        }
    }

}
