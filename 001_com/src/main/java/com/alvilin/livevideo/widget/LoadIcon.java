/*
 * Loading indicator that spins an image and can show a download speed with a KB or MB unit.
 * onFinishInflate finds the three child views, gives the spin a linear interpolator so it turns at
 * a constant rate, starts it, and hides the speed views until setSpeed is first called.
 * setVisibility restarts or clears the spin, and null checks guard calls made before inflation.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.livevideo.R;

import java.text.DecimalFormat;

public class LoadIcon extends ScaleLayoutParamsRelativeLayout {

	/**
	 * Speed at or above this value is divided by it and shown with the MB unit; below it, the
	 * speed is shown as is with the KB unit.
	 */
	private static int MB_THRESHOLD = 1024;

	ImageView loadImage;
	TextView  speedText;
	TextView  unitText;
	
	Animation rotateAnimation;
	
	public LoadIcon(Context context) {
		super(context);
	}

	public LoadIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		loadImage = (ImageView) findViewById(R.id.load_image);
		speedText = (TextView) findViewById(R.id.speed_text);
		unitText  = (TextView) findViewById(R.id.unit_text);
		
		rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.load_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        
        startRotation();
        
        speedText.setVisibility(View.GONE);
        unitText.setVisibility(View.GONE);
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Only VISIBLE restarts the spin; INVISIBLE and GONE both clear the animation on the
		// image.
		if(visibility == View.VISIBLE){
			startRotation();
		} else {
			if(loadImage != null) {
				loadImage.clearAnimation();
			}
		}
	}
	
	public final void setSpeed(float speed){
		
		if(speedText != null && unitText != null) {
			final String speedStr;
			// A speed of 1536 shows 1.5 with the MB unit; 1023.9 is truncated to 1023 with the KB
			// unit.
			if(speed >= MB_THRESHOLD) {
				final float speedMB = speed / MB_THRESHOLD;
				speedStr = new DecimalFormat("0.0").format(speedMB);
				unitText.setText(R.string.speed_unit_mb);
			} else {
				speedStr = String.valueOf((int)speed);
				unitText.setText(R.string.speed_unit_kb);
			}
			
			speedText.setText(speedStr);
			speedText.setVisibility(View.VISIBLE);
			unitText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * startAnimation begins the animation again from its start, so each call resets the phase of
	 * the spin.
	 */
	private void startRotation(){
		if(rotateAnimation != null && loadImage != null){
			loadImage.startAnimation(rotateAnimation);
		}
	}

}
