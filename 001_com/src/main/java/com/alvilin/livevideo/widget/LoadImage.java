/*
 * Image view that switches between a placeholder look and a loaded-image look according to what it
 * receives. The placeholder look centres the drawable unscaled over a fixed background colour, and
 * the image look stretches the image to the view's bounds over a transparent background. The
 * constructors start in the placeholder look. setImageDrawable picks the look by drawable type,
 * and setImageBitmap always picks the image look.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alvilin.launcher.image.loader.drawable.PlaceholderDrawable;
import com.alvilin.livevideo.R;

public class LoadImage extends ImageView {

	public LoadImage(Context context) {
		super(context);
		applyPlaceholderStyle();
	}

	public LoadImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyPlaceholderStyle();
	}

	public LoadImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyPlaceholderStyle();
	}
	
	@Override
	public void setImageDrawable(Drawable d) {
		// Any other drawable type keeps whichever look is current.
		if(d instanceof TransitionDrawable) {
			applyImageStyle();
		} else if(d instanceof PlaceholderDrawable) {
			applyPlaceholderStyle();
		}
		super.setImageDrawable(d);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		applyImageStyle();
		super.setImageBitmap(bm);
	}
	
	private void applyPlaceholderStyle() {
		super.setScaleType(ScaleType.CENTER);
		super.setBackgroundColor(getResources().getColor(R.color.info_frontcover_bg_color));
	}
	
	private void applyImageStyle() {
		super.setScaleType(ScaleType.FIT_XY);
		super.setBackgroundColor(Color.TRANSPARENT);
	}


}
