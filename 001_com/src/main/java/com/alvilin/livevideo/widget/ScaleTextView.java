/*
 * Text view whose single-argument setTextSize passes the size through ScaleUtil.scaleValue and
 * applies the result as pixels. The constructor runs the inflated size through that setter so that
 * sizes from XML are scaled too.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import app.display.scale.ScaleUtil;

public class ScaleTextView extends TextView {
	
	public ScaleTextView(Context context){
        this(context, null);
    }
	
	public ScaleTextView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }
	
	public ScaleTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		
		// getTextSize already returns pixels, which matches the setter's unit; calling the setter
		// with a size that has already been scaled would scale it a second time.
		setTextSize(getTextSize());
	}

	@Override
	public void setTextSize(float size) {
		// The unit is pixels, so the scaled value is applied raw, never as sp.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scaleValue(size));
	}
	
}
