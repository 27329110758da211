/*
 * Frame layout that passes itself to ScaleUtil.scaleLayoutParams once it is inflated and otherwise
 * behaves as a plain FrameLayout.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.display.scale.ScaleUtil;

/**
 * 此Layout仅仅用来应用缩放Layout参数，不影响其他特性
 */
public class ScaleLayoutParamsFrameLayout extends FrameLayout {

	public ScaleLayoutParamsFrameLayout(Context context){
        super(context);
    }
	
	public ScaleLayoutParamsFrameLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }
	
	public ScaleLayoutParamsFrameLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		// This runs after the children have been inflated, so they exist when the scaling call is
		// made.
		super.onFinishInflate();
		ScaleUtil.scaleLayoutParams(this);
	}

}
