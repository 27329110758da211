/*
 * A single Runnable posted on a Handler adds dots to the end of the text at a fixed interval. The
 * Handler and the Runnable are built in init, and each tick re-posts the Runnable while the view
 * is shown and running is true. setLoadingText, setRunning and visibility changes restart the
 * ticks through restartDots. init also starts the left compound drawable if it is an
 * AnimationDrawable.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载的文本
 * 在文本末尾循环追加小圆点，表示当前正在加载
 */
public class LoadText extends ScaleTextView {
	
	/**
	 * Number of dots appended to the current text, from 0 to maxDots; the strip step relies on it
	 * to cut exactly the dots this class added.
	 */
	private int dotCount;
	private final int maxDots = 3;
	private Handler handler;
	private Runnable dotsRunnable;
	private final String dotString = ".";
	private final int dotInterval = 400;
	private boolean running = true; //是否继续显示小圆点
	
	public LoadText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LoadText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadText(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		handler = new Handler();
		dotsRunnable = new Runnable() {
            @Override
            public final void run() {
                // When hidden or stopped, the text is cleared and no further tick is scheduled.
                // Dots resume once the view is shown again or running is set back to true.
                if(isShown() && running){
                	CharSequence text = getText();
                    int length = text.length();
                    // For the text Loading, the ticks give Loading., Loading.. and Loading..., and
                    // the fourth tick gives Loading again, so one cycle is four ticks or 1.6 s.
                    if (dotCount < maxDots) {
                        text = (new StringBuilder(String.valueOf(text))).append(dotString).toString();
                        dotCount++;
                    } else {
                        // This assumes the last maxDots characters are the dots added here, which
                        // is why setLoadingText resets dotCount whenever it replaces the text.
                        text = text.subSequence(0, length - maxDots);
                        dotCount = 0;  
                    } 
                    setText(text);
                    handler.postDelayed(this, dotInterval);
                }else {
                	handler.removeCallbacks(dotsRunnable);
                	//停止时清空文本
                	LoadText.super.setText("");
                	dotCount = 0;
                }
            }   
        };
        
        //左侧的drawable是AnimationDrawable时启动它
        Drawable[] drawables = getCompoundDrawables();
        if(drawables[0] != null && drawables[0] instanceof AnimationDrawable){
        	AnimationDrawable animationDrawable = (AnimationDrawable) drawables[0];
        	animationDrawable.start();
        }
	}
	
	/**
	 * 设置文本并重新开始小圆点动画
	 * @param text 要显示的文本
	 */
	public final void setLoadingText(String text){
		super.setText(text);
		dotCount = 0;
		restartDots();
	}
	
	/**
	 * 重新启动小圆点动画
	 */
	public final void restartDots(){
		// Removing the pending tick first keeps at most one tick queued, so repeated calls do not
		// speed up the dots.
		handler.removeCallbacks(dotsRunnable);
		handler.postDelayed(dotsRunnable, dotInterval);
	}
	
	/**
	 * 设置是否执行
	 */
	public final void setRunning(boolean run){
		// Only a change from false to true restarts the dots, and setting true twice does not
		// reset the cycle. Setting false lets the next tick clear the text.
		boolean resume = run && !running;
		running = run;
		if(resume){
			restartDots();
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// The handler check covers calls that arrive before init has run.
		if(handler != null && running && isShown()){
			restartDots();
		}
	}

}
