/*
 * Result card that draws a nine-patch style shadow around its inner card layout and adds a second
 * shadow while it is selected. Selecting the card scales it up to 1.05 and swaps the name text for
 * the episode title. Deselecting scales it back and restores the name. onFinishInflate calls init,
 * which reads the shadow paddings and builds the reused scale animators. Both setSelected and
 * drawing therefore need inflation to have finished, and drawing also needs setViewHolder to have
 * been called, because drawShadow reads the holder's layout.
 */
package com.alvilin.livevideo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.base.util.LogUtil;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.adapter.ProgramResultAdapter;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class ProgramResultItem extends ScaleLayoutParamsRelativeLayout {

    private static final String TAG = "ProgramResultItem";
    /**
     * Target scale for both axes while selected: a 200 px wide card grows to 210 px.
     */
    private static final float ZOOM_SCALE = 1.05f;
    private Drawable mDefaultShadowDrawable;
    private Drawable mFocusShadowDrawable;
    /**
     * Both padding rects stay zero until init copies the drawables' own padding into them.
     */
    private Rect mDefaultShadowPadding;
    private Rect mFocusShadowPadding;

    private AnimatorSet mInAnim;
    private AnimatorSet mOutAnim;
    private boolean mIsShowAnim = true;
    ProgramResultAdapter.ResultViewHolder mViewHolder;

    public ProgramResultItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDefaultShadowDrawable = getResources().getDrawable(R.drawable.selected_background_card);
        mFocusShadowDrawable = getResources().getDrawable(R.drawable.shadow_card_right_bottom);
        mDefaultShadowPadding = new Rect();
        mFocusShadowPadding = new Rect();
    }

    public ProgramResultItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgramResultItem(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        drawShadow(canvas);
    }

    /**
     * Each shadow's bounds are the card rect grown by that drawable's padding. For example, a card
     * rect (10,10,110,60) with padding left 4, top 2, right 4, bottom 6 gives bounds (6,8,114,66).
     * The default shadow is drawn on every pass. The focus shadow is layered on top only when
     * isSelected is true at draw time.
     */
    private void drawShadow(Canvas canvas) {
        Rect rect = new Rect();
        getViewHolder().layout.getDrawingRect(rect);
        // Converts the card layout's rect into this view's coordinates.
        offsetDescendantRectToMyCoords(this, rect);
        
        Rect padding = mDefaultShadowPadding;
        Drawable shadow = mDefaultShadowDrawable;
        Rect paddingRect = new Rect(rect.left - padding.left, rect.top - padding.top, rect.right + padding.right, rect.bottom + padding.bottom);
        shadow.setBounds(paddingRect);
        shadow.draw(canvas);

        if(isSelected()) {
            padding = mFocusShadowPadding;
            shadow = mFocusShadowDrawable;
            paddingRect = new Rect(rect.left - padding.left, rect.top - padding.top, rect.right + padding.right, rect.bottom + padding.bottom);
            shadow.setBounds(paddingRect);
            shadow.draw(canvas);
        }
    }

    private void initAnim() {
        ObjectAnimator animX1 = ObjectAnimator.ofFloat(this,"scaleX", 1.0f,ZOOM_SCALE);
        ObjectAnimator animY1 = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, ZOOM_SCALE);
        mInAnim = new AnimatorSet();
        mInAnim.play(animX1).with(animY1);
        mInAnim.setDuration(150);
        // Only the grow animation invalidates the parent when it ends, so the parent redraws the
        // area the enlarged card now covers.
        mInAnim.addListener(new InvalidateParentListener());

        // The shrink set starts from ZOOM_SCALE rather than the current scale, so deselecting
        // mid-grow jumps to 1.05 before shrinking.
        ObjectAnimator animX2 = ObjectAnimator.ofFloat(this,"scaleX", ZOOM_SCALE,1.0f);
        ObjectAnimator animY2 = ObjectAnimator.ofFloat(this, "scaleY", ZOOM_SCALE , 1.0f);
        mOutAnim = new AnimatorSet();
        mOutAnim.play(animX2).with(animY2);
        mOutAnim.setDuration(150);
    }

    public ProgramResultAdapter.ResultViewHolder getViewHolder() {
        return mViewHolder;
    }

    protected void init() {
        // Drawable.getPadding writes into the given rect. This must run before the first draw, or
        // the shadows get no margin around the card.
        mFocusShadowDrawable.getPadding(mFocusShadowPadding);
        mDefaultShadowDrawable.getPadding(mDefaultShadowPadding);
        initAnim();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    @Override
    public void setSelected(boolean selected) {
        // The overload runs first and starts the animation and the text swap. super.setSelected
        // then updates the selected state that drawShadow reads on the next draw.
        setSelected(this, selected);
        super.setSelected(selected);
    }

    public void setViewHolder(ProgramResultAdapter.ResultViewHolder holder) {
        this.mViewHolder = holder;
    }

    protected void setSelected(ProgramResultItem programResult, boolean selected) {

        final TextView name = (TextView) programResult.findViewById(R.id.name);
        final TextView episodeTitle = (TextView) programResult.findViewById(R.id.focus_title);
        if(selected) {
            mInAnim.start();
            // 选中且有选集标题时，显示选集标题并隐藏名称
            if(episodeTitle != null && episodeTitle.getText().length() > 0) {
                episodeTitle.setVisibility(View.VISIBLE);
                if(name != null && name.isShown()) {
                    name.setVisibility(View.GONE);
                }
            }
        } else  {
            mOutAnim.start();
            // 取消选中时，隐藏选集标题并重新显示名称
            if(episodeTitle != null && episodeTitle.isShown()) {
                episodeTitle.setVisibility(View.INVISIBLE);
                if(name != null && !name.isShown()) {
                    name.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private class InvalidateParentListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            LogUtil.d(TAG, "refresh invalidate parent when anim end");
            // When the item has no parent, the cast yields null. The resulting exception is caught
            // and printed.
            try {
                ViewGroup group = (ViewGroup)getParent();
                group.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
