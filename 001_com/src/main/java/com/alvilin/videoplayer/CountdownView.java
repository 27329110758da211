/*
 * Side-sliding panel that shows a restart notice and a countdown. startCountdown must come first:
 * it creates the handler, and show and hide do nothing without one. The slide-in animation's start
 * sends the first tick, and the handler re-posts itself every second until the count reaches zero,
 * then calls hide. hide cancels ticks, slides out and drops the handler, so a new countdown needs
 * another startCountdown.
 */
package com.alvilin.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.livevideo.R;

public class CountdownView extends ScaleLayoutParamsLinearLayout{

	private Context context;
	private TextView noticeText;
	private TextView countdownText;
	private boolean started;
	private Handler handler;
	private Animation inAnimation;
	private Animation outAnimation;
	
	public CountdownView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
	}
	
	public CountdownView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		noticeText = (TextView) findViewById(R.id.notice);
		countdownText = (TextView) findViewById(R.id.countdown);
		inAnimation = AnimationUtils.loadAnimation(context, R.anim.right_inwindow);
		outAnimation = AnimationUtils.loadAnimation(context, R.anim.right_outwindow);
		inAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Starts the tick chain only once the slide-in begins, so the count is not visible
				// before the panel appears.
				handler.sendEmptyMessage(291);
				started = true;
				setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		outAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// On slide-out the touch listener is replaced by one that returns false, so the
				// listener passed to startCountdown no longer receives touches.
				setVisibility(View.GONE);
				setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
	};
	
    public final void startCountdown(OnTouchListener onTouch) {
        // A fresh handler restarts the count at its full value each time.
        handler = new CountdownHandler();
        noticeText.setText(context.getString(R.string.ok_to_restart));
        if (onTouch != null) {
            setOnTouchListener(onTouch);
        }
    }
    
    public final void show() {
        if (handler != null) {
            setVisibility(View.VISIBLE);
            startAnimation(inAnimation);
        }
    }

    public final void hide() {
        started = false;
        if (handler != null) {
            // Cancels a pending tick so no further tick reaches hide or updates the text after
            // hiding.
            handler.removeMessages(291);
            startAnimation(outAnimation);
            handler = null;
        }
    }
    
    public final boolean isStarted() {
        return started;
    }
    
	/**
	 * Counts down with delayed messages on the thread it was created on. The label shows 5, 4, 3,
	 * 2, 1, 0 at one-second steps, and the tick that shows 0 calls hide.
	 */
	private final class CountdownHandler extends Handler {
	    
	    private int countSeconds = 10;
	    
	    public CountdownHandler () {
	        super();
	        // Overrides the field initializer, so every countdown starts from 5.
	        countSeconds = 5;
	    }
	    
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        // Drops any queued duplicate so only one tick chain runs even if the first message was
	        // sent more than once.
	        removeMessages(291);
	        if (null != countdownText) {
	            countdownText.setText(String.valueOf(countSeconds));
	        }
	        if (countSeconds <= 0) {
	            hide();
	        } else {
	            countSeconds--;
	            sendEmptyMessageDelayed(291, 1000);
	        }
	    };
	}
	
}
