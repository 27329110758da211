/*
 * A HorizontalScrollView that passes each scroll position change, new and old offsets unchanged,
 * to an optional ScrollListener after the standard handling.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.alvilin.common.scroll.ScrollListener;

public class HotPlayHorizontalScrollView extends HorizontalScrollView {

	private ScrollListener mCallback;
	
	public HotPlayHorizontalScrollView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	public HotPlayHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	public HotPlayHorizontalScrollView(Context context) {
		super(context);
	}
	
	/*
	 *设置回调接口 
	 */
	public void setOnScrollChangeCallback(ScrollListener callback) {
		mCallback = callback;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(mCallback != null){
			// Runs only when a callback has been set; with none, scrolling behaves exactly as in
			// the base class.
			mCallback.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
