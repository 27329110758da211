/*
 * Shows a channel's number, name, current and next programme text and a mode label, and animates a
 * progress bar up to a given value. Each setter looks up its child TextView by id on every call
 * and writes the text, and the number and name are also kept in public fields. setProgressBar
 * cancels any running animation before starting a new AsyncTask, so only the latest call drives
 * the bar.
 */
package com.alvilin.tv.channel.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.ScaleLayoutParamsRelativeLayout;

public class ProgramPanel extends ScaleLayoutParamsRelativeLayout{
	
	private AsyncTask<Integer, Integer, Integer> progressTask;
	public int mNum;
	public String mName;
	
	public ProgramPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ProgramPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgramPanel(Context context) {
		super(context);
	}
	
	public void setProgramNum(int num){
		mNum = num;
		TextView textView = (TextView) findViewById(R.id.event_channel_num);
		textView.setText(String.valueOf(num));
	}
	
	public void setProgramName(String name){
		mName = name;
		TextView textView = (TextView) findViewById(R.id.event_channel_name);
		// String.valueOf turns a null name into the text "null".
		textView.setText(String.valueOf(name));
	}
	
	public void setCurrentProgram(String text){
		TextView textView = (TextView) findViewById(R.id.event_eit_1);
		textView.setText(text);
	}
	
	public void setNextProgram(String text){
		TextView textView = (TextView) findViewById(R.id.event_eit_2);
		textView.setText(text);
	}
	
	public void setMode(String text){
		TextView textView = (TextView) findViewById(R.id.event_channel_flag);
		textView.setText(text);
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}
	
	public void setProgressBar(final int duration) {
		final ProgressBar progress = (ProgressBar) findViewById(R.id.event_eit_1_bar);
		if(progressTask != null)
			progressTask.cancel(true);
		progressTask = new AsyncTask<Integer, Integer, Integer>() {
			
			@Override
			protected Integer doInBackground(Integer... params) {
				// Integer division spreads the steps over about 500 ms: duration 50 gives 10 ms
				// per step, a duration above 500 gives 0 and no pause, and duration 0 skips the
				// loop so the bar is set to 0 at the end.
				int spilt = (params[0] == 0) ? 0 : (500 / params[0]);
				for(int i = 1; i <= params[0]; i++){
					publishProgress(i);
					try{
						if(isCancelled())
							return 0;
						Thread.sleep(spilt);
					}catch(InterruptedException e){
						// An interrupt from cancel lands here, and the next pass through the loop
						// sees isCancelled and returns.
						e.printStackTrace();
					}
				}
				return params[0];
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				progress.setProgress(values[0]);
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// AsyncTask skips onPostExecute for a cancelled task, so a replaced task never
				// writes its final value here.
				progress.setProgress(result);
			}
		};
		progressTask.execute(duration);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the panel, so touches do not pass to views behind it.
		return true;
	}

}
