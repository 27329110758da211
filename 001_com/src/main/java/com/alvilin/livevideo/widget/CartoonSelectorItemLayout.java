/*
 * Poster cell for a cartoon selector that reacts to focus and selection. Focus is handled by the
 * view listening to itself: it passes factor 1.13 or 1.0 to an animation helper and switches the
 * title between bold and normal. Selection shows the anim view and starts its animatable drawable,
 * or hides it and stops the drawable, then resyncs the title with the current focus.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.display.scale.ScaleUtil;

import butterknife.ButterKnife;

import com.alvilin.livevideo.newprogramlist.widget.MyGradientTextView;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class CartoonSelectorItemLayout extends ScaleLayoutParamsRelativeLayout implements View.OnFocusChangeListener{

    View mPoster;
    public ImageView anim;
    public MyGradientTextView title;
    protected  static  float FOCUS_BLACK_BORDER_WIDTH = ScaleUtil.scaleToFloat(1.4f);
    protected static float FOCUS_GREEN_BORDER_WIDTH = ScaleUtil.scaleToFloat(2.7f);
    private Animatable animationDrawable;


    public CartoonSelectorItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // The drawable in anim must implement Animatable for this cast; caching it means later
        // start and stop calls reach the same instance.
        animationDrawable = (Animatable) anim.getDrawable();
        setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        title.checkState(hasFocus);
        if (hasFocus) {
            com.bumptech.glide.d.g.animateScale(v, 1.13f, 1.13f);
            title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        } else {
            com.bumptech.glide.d.g.animateScale(v, 1.0f, 1.0f);
            title.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        }

    }

    /**
     * Any value other than VISIBLE, including INVISIBLE, stops the animation.
     */
    public void setAnimVisable(int visable) {
        anim.setVisibility(visable);
        if (visable == View.VISIBLE) {
            animationDrawable.start();
        } else {
            animationDrawable.stop();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setAnimVisable(selected ? View.VISIBLE : View.GONE);
        title.checkState(isFocused());
    }
}
