/*
 * Zooms a layout up when it gains focus and back down when it loses it, and paints a nine-patch
 * frame over its children while it holds focus. The view installs itself as its own focus listener
 * through the superclass. The overridden setOnFocusChangeListener only stores an outside listener,
 * which onFocusChange calls before starting the animation. An animator listener given to
 * setAnimationListener is attached only to the zoom-in.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.anim.AnimUtil;
import com.alvilin.common.anim.animators.ZoomScaleInAnimator;
import com.alvilin.common.anim.animators.ZoomScaleOutAnimator;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class AccountProgramEntryRelativeView extends
		ScaleLayoutParamsRelativeLayout implements
		android.view.View.OnFocusChangeListener {

	private static final String TAG = "AccountProgramEntryRelativeView";
	private OnFocusChangeListener mOnFocusChangeListener;
	private Animator.AnimatorListener mAnimatorListener;
	private NinePatchDrawable mBoundDrawable;

	public AccountProgramEntryRelativeView(Context context)
	{
		super(context);
		// Registered through super because the override below only records a listener and would
		// not install this one.
		super.setOnFocusChangeListener(this);
	}

	public AccountProgramEntryRelativeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context ,attrs, defStyle);
		super.setOnFocusChangeListener(this);
	}

	public AccountProgramEntryRelativeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		super.setOnFocusChangeListener(this);
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l)
	{
		// Replaces any earlier outside listener. Passing null stops forwarding, but the zoom
		// animations still run.
		mOnFocusChangeListener = l;
	}

	void onFocusGain(View target, Animator.AnimatorListener  listener)
	{
		//定义放大动画,并为目标View执行该动画
		AnimUtil.AnimationComposer composer  = 
			AnimUtil.with(ZoomScaleInAnimator.class)
			.duration(60L)
			.interpolate(new DecelerateInterpolator());
		
		if(listener != null){
			composer.withListener(listener);
		}
		
		composer.playOn(target);

	}

	void onFocusClear(View target)
	{
		//定义缩小动画,并为目标View执行该动画
		AnimUtil.with(ZoomScaleOutAnimator.class)
		.duration(60L)
		.interpolate(new DecelerateInterpolator())
		.playOn(target);
	}

	public void setAnimationListener(Animator.AnimatorListener listener){
		mAnimatorListener = listener;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		// Exceptions from the outside listener are discarded so the animation below still runs.
		try{
			if(mOnFocusChangeListener != null){
				mOnFocusChangeListener.onFocusChange(v, hasFocus);
			}
		}catch(Exception e){
			
		}
		if(hasFocus){
			onFocusGain(v,mAnimatorListener);
		}else{
			onFocusClear(v);
		}
	}
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        LogUtil.d(TAG, "dispatchDraw");
        // Drawn after the children, covering the full bounds, and only while this view itself
        // holds focus.
        if (isFocused()) {
            try {

                // Loaded once and cached. If the resource is not a nine-patch, the cast throws
                // into the catch and nothing is drawn.
                if (mBoundDrawable == null) {
                    mBoundDrawable = (NinePatchDrawable) getContext().getResources().getDrawable(
                            R.drawable.launcher_item_bound);
                }
                
                Rect mRectF = new Rect(0, 0, getWidth(),getHeight());
                mBoundDrawable.setBounds(mRectF);
                mBoundDrawable.draw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    
    }
}
