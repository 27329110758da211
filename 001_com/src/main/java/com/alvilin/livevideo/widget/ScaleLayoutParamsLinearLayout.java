/*
 * Linear layout that passes itself to ScaleUtil.scaleLayoutParams once inflation finishes and
 * otherwise keeps LinearLayout's behaviour; DividerLinearLayout builds on it.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.display.scale.ScaleUtil;

public class ScaleLayoutParamsLinearLayout extends LinearLayout {

	public ScaleLayoutParamsLinearLayout(Context context){
        super(context);
    }
	
	public ScaleLayoutParamsLinearLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }
	
	public ScaleLayoutParamsLinearLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		// This runs after the children have been inflated, so they are attached when the scaling
		// call is made.
		super.onFinishInflate();
		ScaleUtil.scaleLayoutParams(this);
	}
	  
	  private void scaleLayoutParamsForChildView() {
		  ScaleUtil.scaleLayoutParams(this);
	  }

}
