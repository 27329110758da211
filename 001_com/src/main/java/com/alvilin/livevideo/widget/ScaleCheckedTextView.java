package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckedTextView;

import app.display.scale.ScaleUtil;

public class ScaleCheckedTextView extends CheckedTextView {

	public ScaleCheckedTextView(Context context){
        this(context, null);
    }
	
	public ScaleCheckedTextView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }
	
	public ScaleCheckedTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		
		// Runs the inflated size through the override so XML sizes are scaled too; getTextSize
		// already returns pixels.
		setTextSize(getTextSize());
	}

	@Override
	public void setTextSize(float size) {
		// The unit is pixels, so the scaled value is applied as raw pixels. The two-argument
		// overload does not recurse.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scaleValue(size));
	}

}
