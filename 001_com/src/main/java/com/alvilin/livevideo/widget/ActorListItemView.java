/*
 * Grid item with an icon and a marquee name that paints shadows around the icon on top of its
 * children. The default shadow is always drawn, and the focus shadow only while the item is
 * selected. setSelected also starts a 150 ms scale between 1.0 and 1.1. Both shadow geometries are
 * static: each is computed once and shared by every instance.
 */
package com.alvilin.livevideo.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.display.scale.ScaleUtil;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.widget.MarqueeTextView;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class ActorListItemView extends ScaleLayoutParamsRelativeLayout {

    private static final String TAG = "ActorListItemView";
    private ImageView mIcon;
    private MarqueeTextView mName;


    private Drawable mDefaultShadowDrawable;
    private Drawable mFocusShadowDrawable;

    /**
     * Both paddings are in design units and go through ScaleUtil.scale before use.
     */
    private static final int sDefaultShadowPadding = 11;
    private static final int sFocusShadowPadding = 72;
    /**
     * Because this is static, the first instance to finish inflation fixes the scaled default
     * padding for all items.
     */
    private static Rect mDefaultShadowPadding;
    /**
     * Also static: it is set from the first drawn item whose icon rect is non-empty and then
     * reused by every item, so all items must share the icon's position and size.
     */
    private static Rect mFocusShadowRect;

    private static final float SCALE_ANIMATE_VALUE = 1.1f;

    private AnimatorSet mInAnim;
    private AnimatorSet mOutAnim;


    public ActorListItemView(Context context) {
        super(context);
        mDefaultShadowDrawable = getResources().getDrawable(R.drawable.actor_list_item_default_shadow);
        mFocusShadowDrawable = getResources().getDrawable(R.drawable.actor_list_item_focus_shadow);
    }

    public ActorListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultShadowDrawable = getResources().getDrawable(R.drawable.actor_list_item_default_shadow);
        mFocusShadowDrawable = getResources().getDrawable(R.drawable.actor_list_item_focus_shadow);
    }

    public ActorListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDefaultShadowDrawable = getResources().getDrawable(R.drawable.actor_list_item_default_shadow);
        mFocusShadowDrawable = getResources().getDrawable(R.drawable.actor_list_item_focus_shadow);
    }

    /**
     * Scaling runs through the scaleX and scaleY properties. The in and out sets mirror each
     * other, so the out set always ends at 1.0 whatever the in set reached.
     */
    private void initAnim() {
        ObjectAnimator inAnimX = ObjectAnimator.ofFloat(this,"scaleX",1.0f,SCALE_ANIMATE_VALUE);
        ObjectAnimator inAnimY = ObjectAnimator.ofFloat(this,"scaleY",1.0f,SCALE_ANIMATE_VALUE);
        ValueAnimator animateAlpha = ValueAnimator.ofInt(0,255);

        mInAnim = new AnimatorSet();
        mInAnim.play(inAnimX).with(inAnimY).with(animateAlpha);
        mInAnim.setDuration(150);


        ObjectAnimator outAnimX = ObjectAnimator.ofFloat(this,"scaleX",SCALE_ANIMATE_VALUE,1.0f);
        ObjectAnimator outAnimY = ObjectAnimator.ofFloat(this,"scaleY",SCALE_ANIMATE_VALUE,1.0f);
        ValueAnimator animateAlphaOut = ValueAnimator.ofInt(255,0);

        mOutAnim = new AnimatorSet();
        mOutAnim.play(outAnimX).with(outAnimY).with(animateAlphaOut);
        mOutAnim.setDuration(150);
    }

    private void initPadding() {
        if (mDefaultShadowPadding == null) {
            int padding = ScaleUtil.scale(sDefaultShadowPadding);
            mDefaultShadowPadding = new Rect(padding, padding,padding,padding);
        }
    }




    private void drawShadow(Canvas canvas) {
        //draw default shadow
        Rect rect = new Rect();

        mIcon.getDrawingRect(rect);
        // Rect local to this view.
        offsetDescendantRectToMyCoords(this, rect);

        Rect padding = mDefaultShadowPadding;
        Drawable drawable = mDefaultShadowDrawable;
        // Example: an icon rect of (0, 0, 200, 300) with a scaled padding of 11 gives bounds (-11,
        // -11, 211, 311).
        drawable.setBounds(new Rect(rect.left - padding.left, rect.top - padding.top,
                rect.right + padding.right,
                rect.bottom + padding.bottom));
        drawable.draw(canvas);

        if (mFocusShadowRect == null) {
            Rect rect2 = new Rect();
            LogUtil.d(TAG, "get item icon rect:" + rect);
            // rect2 is empty, so this skips setup while the icon has not been laid out yet and
            // tries again on the next draw.
            if (!rect.equals(rect2)) {
                int padding2 = ScaleUtil.scale(sFocusShadowPadding);
                // With a scaled padding of 72, the same icon gives (-72, -72, 272, 372).
                mFocusShadowRect = new Rect(rect.left - padding2, rect.top - padding2,
                        rect.right + padding2, rect.bottom + padding2);
                mFocusShadowDrawable.setBounds(mFocusShadowRect);
            }
        }

        if (isSelected()) {
            mFocusShadowDrawable.setBounds(mFocusShadowRect);
            mFocusShadowDrawable.draw(canvas);
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so both shadows are painted over them.
        super.dispatchDraw(canvas);
        drawShadow(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIcon = (ImageView) findViewById(R.id.icon);
        mName = (MarqueeTextView) findViewById(R.id.name);
        initAnim();
        // Animators and padding are built here, after the children exist; calling setSelected
        // before inflation finishes would reach null animators.
        initPadding();
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            mInAnim.start();
            mName.setSelected(true);
        } else {
            mOutAnim.start();
            mName.setSelected(false);
        }
        // super.setSelected runs last and stores the state that drawShadow reads through
        // isSelected.
        super.setSelected(selected);
    }
}
