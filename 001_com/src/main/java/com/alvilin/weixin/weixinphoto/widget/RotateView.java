/*
 * Shows an image that can be turned left or right in quarter turns, animating a rotation and a
 * scale together so the turned image stays fitted inside the view. checkWidth works out the size
 * the bitmap takes when fitted into the view. getMultiple turns that size into the scale that
 * makes the image fit after a quarter turn, and each rotate method combines the two in one 300 ms
 * animation whose end state is kept. mAngle holds the total turn so each call starts where the
 * last one ended, and reset returns it to zero.
 */
package com.alvilin.weixin.weixinphoto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.alvilin.ui.DisplayConstants;

public class RotateView extends ImageView {
    
	private AnimationSet mAnimationSet;
	private ScaleAnimation mScaleAnimation;
	private RotateAnimation mRotateAnimation;
	
	/**
	 * Total turn in degrees; it stays between -270 and 270 because each rotate method sets it back
	 * to 0 at a full circle.
	 */
	private float mAngle = 0;
	
	private int mViewWidth;
	private int mViewHeight;
	/**
	 * Size of the bitmap after fitting into the view, not its raw pixel size.
	 */
	private int mBmpWidth;
	private int mBmpHeight;
	
    public RotateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateView(Context context) {
        super(context);
    }
    
    private void checkWidth() {
    	Drawable drawable = getDrawable();
		// A null or recycled bitmap is measured as if it had the screen size from
		// DisplayConstants.
		if(drawable != null && drawable instanceof BitmapDrawable) {
			if(mViewWidth == 0) {
				mViewWidth = getWidth();
				mViewHeight = getHeight();
			}
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			if(bitmap != null && ! bitmap.isRecycled()) {
				mBmpWidth = bitmap.getWidth();
				mBmpHeight = bitmap.getHeight();
			} else {
				mBmpWidth = (int)DisplayConstants.screenWidth;
				mBmpHeight = (int)DisplayConstants.screenHeight;
			}
			// Compares aspect ratios by cross-multiplying: a 400x100 bitmap in a 1000x500 view
			// gives 200000 > 100000, so it fills the width and becomes 1000x250; before layout the
			// view is 0x0, both sides are 0, and the else branch ends with a 0x0 size.
			if((mBmpWidth * mViewHeight) > (mBmpHeight * mViewWidth)) {
				//更加宽 按宽度充满
				float bwb = (float)mBmpWidth / mBmpHeight;
				mBmpWidth = mViewWidth;
				mBmpHeight = (int)(mBmpWidth / bwb);
			} else {
				//更加高 按高度充满
				float bwb = (float)mBmpWidth / mBmpHeight;
				mBmpHeight = mViewHeight;
				mBmpWidth = (int)(mBmpHeight * bwb);
			}
		}
    }
    
    /**
     * Integer halves of the view size, passed to RotateAnimation as absolute pixel pivots.
     */
    private float getMidX() {
        return getWidth() / 2;
    }

    private float getMidY() {
        return getHeight() / 2;
    }
    
    /**
     * After a quarter turn the fitted width runs vertically, so each fitted side is divided into
     * the opposite view side and the smaller ratio wins; for a 1000x500 view and a 1000x250 image
     * that is min(500/1000, 1000/250) = 0.5.
     */
    private float getMultiple() {
    	float multiple1 = (float)mViewHeight / mBmpWidth;
    	float multiple2 = (float)mViewWidth / mBmpHeight;
    	
    	if(multiple1 > multiple2) {
    		return multiple2;
    	} 
    	
    	return multiple1;
    }
    
    public float getAngle(){
    	return mAngle;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing a recycled bitmap throws, so drawing is skipped when the bitmap is null or
        // recycled; errors from this check are printed and ignored.
        try {
            Drawable drawable = this.getDrawable();
            if (drawable instanceof BitmapDrawable) {

                Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                if ((b == null) || b.isRecycled()) {

                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            super.onDraw(canvas);
            // The view size is read on the first draw after layout, and checkWidth runs again only
            // while no fitted size exists, as after a drawable set before layout.
            if(mViewWidth == 0) {
				mViewWidth = getWidth();
				mViewHeight = getHeight();
				if(mBmpWidth == 0) {
					checkWidth();
				}
			}
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Clearing the animation drops the end state kept by setFillAfter, so the image shows unturned
     * again.
     */
    public void reset() {
    	mAngle = 0;
    	clearAnimation();
    }
    
    public void rotateLeft() {
    	mAnimationSet = new AnimationSet(true);
    	float angleTemp = mAngle % 360;
    	// At an odd quarter turn the image is already scaled by getMultiple, so the scale goes
    	// back to 1; at 0 or a half turn the next step lands on a quarter turn, so it scales from
    	// 1 to getMultiple.
    	if(angleTemp == -90 || angleTemp == -270 || angleTemp == 90 || angleTemp == 270) {
    		//90 270 -90 -270
    		mScaleAnimation = new ScaleAnimation(getMultiple(), 1, getMultiple(), 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    	} else {
    		//0 180 360 -180 -360
    		mScaleAnimation = new ScaleAnimation(1, getMultiple(), 1, getMultiple(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    	}
    	
    	// Turns 90 degrees counter-clockwise about the view centre; the set gives scale and
    	// rotation the same 300 ms, and fillAfter keeps the final transform on screen.
    	mRotateAnimation = new RotateAnimation(mAngle, mAngle - 90, getMidX(), getMidY());
    	mAnimationSet.addAnimation(mScaleAnimation);
    	mAnimationSet.addAnimation(mRotateAnimation);
    	mAnimationSet.setDuration(300);
    	mAnimationSet.setFillAfter(true);
    	mAnimationSet.setStartOffset(0);
    	startAnimation(mAnimationSet);
    	// Starting at -270, the animation runs from -270 to -360, and mAngle then becomes -360 and
    	// is reset to 0, so the next call scales from 1 again.
    	mAngle -= 90;
    	if(mAngle % 360 == 0) {
    		mAngle = 0;
    	}
    }
    
    /**
     * Mirrors rotateLeft with +90: from 90 it animates 90 to 180 while the scale goes from
     * getMultiple back to 1, leaving mAngle at 180.
     */
    public void rotateRight() {
    	mAnimationSet = new AnimationSet(true);
    	
    	float angleTemp = mAngle % 360;
    	if(angleTemp == -90 || angleTemp == -270 || angleTemp == 90 || angleTemp == 270) {
    		//90 270 -90 -270
    		mScaleAnimation = new ScaleAnimation(getMultiple(), 1, getMultiple(), 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    	} else {
    		//0 180 360 -180 -360
    		mScaleAnimation = new ScaleAnimation(1, getMultiple(), 1, getMultiple(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    	}
    	
    	mRotateAnimation = new RotateAnimation(mAngle, mAngle + 90, getMidX(), getMidY());
    	mAnimationSet.addAnimation(mScaleAnimation);
    	mAnimationSet.addAnimation(mRotateAnimation);
    	mAnimationSet.setDuration(300);
    	mAnimationSet.setFillAfter(true);
    	mAnimationSet.setStartOffset(0);
    	startAnimation(mAnimationSet);
    	mAngle += 90;
    	if(mAngle % 360 == 0) {
    		mAngle = 0;
    	}
    }
    
    @Override
    public void setImageBitmap(Bitmap bm) {
    	super.setImageBitmap(bm);
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
    	super.setImageDrawable(drawable);
    	// Each new drawable is re-measured so that getMultiple matches the image now shown.
    	checkWidth();
    }
   
}
