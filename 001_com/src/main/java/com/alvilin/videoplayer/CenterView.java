/*
 * Centre overlay of the player holding the play button, a network speed text and a load progress
 * label. Two flags, both cleared by reset, decide whether the load label may show a percentage:
 * one set while the speed display is enabled, the other set once buffering starts.
 */
package com.alvilin.videoplayer;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.R;

public class CenterView extends ScaleLayoutParamsRelativeLayout{
	
	private ImageButton playButton;
	private NetWorkSpeedText speedText;
	private boolean speedEnabled = false;
	
	private TextView loadText;
	private boolean loadTextHidden = false;

	public CenterView(Context context) {
		super(context);
	}
	
	public CenterView(Context context, AttributeSet attr) {
        super(context, attr);
    }
	
	public CenterView(Context context, AttributeSet attr,int defStyle) {
        super(context, attr, defStyle);
    }
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		playButton = (ImageButton) findViewById(R.id.middle_play);
		speedText = (NetWorkSpeedText) findViewById(R.id.speed_text);
		loadText = (TextView) findViewById(R.id.load_text);
		playButton.setFocusable(false);
		// Only the play button is required here; the speed and load views are used later without
		// checks.
		if(playButton==null){
			throw new InflateException("do you miss a child ?");
		}
	}
	
	public final void reset() {
        speedEnabled = false;
        loadTextHidden = false;
    }
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// The speed text follows the overlay's visibility so it is hidden and shown with it.
		speedText.setVisibility(visibility);
	}
	
	public final void setPlayClickListener(View.OnClickListener click) {
		playButton.setOnClickListener(click);
	}
	
	public final void setPlayPressed(boolean isPressed) {
		playButton.setPressed(isPressed);
	}
	
	/**************缓冲相关开始***************/
	public final void setLoadProgress(int percent) {
		// The label is blanked while speed is enabled, after onBufferStart, or at 0 percent;
		// otherwise the percentage is put into a format string resource.
		if (speedEnabled || loadTextHidden || (percent == 0)) {
            loadText.setText("");
        } else {
            final Resources res = getResources();
            loadText.setText(res.getString(R.string.video_load_progress, String.valueOf(percent)));
        }
	}
	
	public final void onBufferStart() {
	    // Stays set until reset, so later load progress calls keep the label empty.
	    loadTextHidden = true;
	    speedText.markHidden();
	}

	public final void setSpeed(float speed) {
		speedText.postSpeed(speed);
	}
	
	public final void setSpeedVisible(boolean visible) {
		// Besides forwarding to the speed text, this flag blanks the load label in
		// setLoadProgress.
		speedEnabled = visible;
		speedText.setPaused(visible);
	}
	
	public final void setSpeedHidden(boolean hide) {
	    speedText.setUseSampler(hide);
	}
	/**************缓冲相关结束***************/
}
