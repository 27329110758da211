/*
 * Bottom control bar of the video player: a seek bar, position and duration labels, and play/pause
 * and menu buttons. The caller first calls setTimeInfo with a duration, which fixes the seek bar
 * scale at 1000 steps, then pushes positions and buffer percentages. These are mapped onto that
 * scale, and the same scale is used to turn buffered steps back into milliseconds. Key events go
 * to the seek bar, and showing or hiding the bar plays slide animations.
 */
package com.alvilin.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvilin.common.util.TimeUtil;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.livevideo.R;

public class BottomView extends ScaleLayoutParamsLinearLayout
{
	private ProgressSeekBar progressBar;
	private TextView durationText;
	private TextView positionText;
	private ImageView pauseButton;
	private ImageView menuButton;
	private boolean loaded = false;
	private long duration;
    private PlayerController.OnVisibilityChangeListener visibilityListener;
	private Animation inAnimation;
	private Animation outAnimation;

	public BottomView(Context context, AttributeSet attr)
	{
		super(context, attr);
	}
	
	public BottomView(Context context)
	{
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_inwindow);
		outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_outwindow);
		progressBar = (ProgressSeekBar) findViewById(R.id.mediacontroller_progress);
		positionText = (TextView) findViewById(R.id.video_position);
		durationText = (TextView) findViewById(R.id.video_duration);
		pauseButton = (ImageView) findViewById(R.id.button_pause);
		menuButton = (ImageView) findViewById(R.id.button_menu);
		// Every child looked up above is used without a null check later, so a layout missing any
		// of them fails here at inflation instead.
		if (null == progressBar || null == durationText || null == positionText || pauseButton == null || menuButton == null) {
			throw new InflateException("do you miss a child ?");
		}
	}
	
	private void setProgressMax(int max){
		progressBar.setMax(max);
	}
	
	public final int getProgressMax(){
		return progressBar.getMax();
	}
	
	public final void setBufferPercent(int percent) {
		// With max 1000 and percent 40, secondary progress becomes 400; when max is 0 (no
		// duration) it stays 0.
		progressBar.setSecondaryProgress(progressBar.getMax()*percent/100);
	}
	
	/**
	 * Position and duration are in milliseconds. For example, position 30000 of duration 120000
	 * gives progress 250 on the 1000-step bar, and the label shows 30 seconds.
	 */
	public final void setCurrentPosition(int position){
		int progress = 0;
		if (duration > 0) {
			int max = progressBar.getMax();
			// 此处务必先乘 1000 再除，否则可能会出现越界
			progress = (int)(position * 1000L / duration);
			// Clamps to max when the bar has no scale or the position runs past the duration.
			if (max <= 0 || progress > max || 0 > duration) {
				progress = max;
			}
		}
		progressBar.setProgress(progress);
		// Shows an empty label when neither position nor duration is known, and a zero time when
		// only the duration is known.
		String ps = position > 0 ? TimeUtil.formatTime(position/1000) : (duration > 0 ? TimeUtil.formatTime(0) : "");
		positionText.setText(ps);
	}
	
	public final void setTimeInfo(int position, long duration) {
	    // Out-of-range positions are treated as zero
	    if (position > duration || position < 0) {
	    	position = 0;
        }
	    // Stored before setCurrentPosition, which divides by this field.
	    this.duration = duration;
        String ds = TimeUtil.formatTime((int)duration/1000);
        durationText.setText(ds);
        // A zero or negative duration leaves the bar with max 0 and the position label empty,
        // since position is forced to 0 too.
        if (duration > 0) {
        	setProgressMax(1000);
        	setCurrentPosition(position);  
        	progressBar.updateKeyStep(duration);
        } else {
        	setProgressMax(0);
        	setCurrentPosition(0);
        }
        // Set even when the duration is unknown, so isLoaded only means setTimeInfo has run since
        // the last reset.
        loaded = true;
	}
	
	public final void reset() {
	    loaded = false;
	    setBufferPercent(0);
	}
	
	public final boolean isLoaded() {
	    return loaded;
	}
	
	public final void setListeners(View.OnClickListener click, SeekBar.OnSeekBarChangeListener change) {
	    progressBar.setOnSeekBarChangeListener(change);
		pauseButton.setOnClickListener(click);
		menuButton.setOnClickListener(click);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return progressBar.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return progressBar.onKeyUp(keyCode, event);
	}
	@Override
	public void setVisibility(int visibility) {
	    // The listener hears every request, including ones that repeat the current visibility.
	    if (null != visibilityListener) {
            visibilityListener.onVisibilityChanged(visibility);
        }
		// The slide-out animation runs only when the bar is on screen and is being hidden, so
		// hiding an already hidden bar does not animate.
		if(isShown() && (visibility == View.GONE || visibility == View.INVISIBLE)) {
			startAnimation(outAnimation);
		}
		super.setVisibility(visibility);
		if(visibility==View.VISIBLE){
			startAnimation(inAnimation);
		}
	}
	
    public final void setVisibilityListener(PlayerController.OnVisibilityChangeListener listener) {
        this.visibilityListener = listener;
    }
	
	public final void setPlayingIcon(boolean isPlay){
		int resId = isPlay ? R.drawable.icon_pause : R.drawable.icon_play;
		pauseButton.setBackgroundResource(resId);
	}
	
	/**
	 * Converts the gap between buffered and played steps back to milliseconds. With duration
	 * 120000 and max 1000, each step is 120 ms, so secondary 500 and progress 250 give 30000.
	 */
	public final long getBufferedTime(){
		int diff = progressBar.getSecondaryProgress()-progressBar.getProgress();
		int max = progressBar.getMax();
		return max > 0 ? diff * (duration/max) : 0;
	}
	
}
