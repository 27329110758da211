/*
 * A vertical list that moves its selection one row per D-pad up or down press and smooth-scrolls
 * to match. Each press sets the static isJumpItem flag. It also stores, in a static field read
 * through getLastSelectPointX, the horizontal point selected in the current row's inner HListView.
 * Both statics are shared by every instance, and the constructor resets them.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.alvilin.livevideo.adapter.HotListAdapter;

public class HotListView extends VerticalListView {

	
	private final int DURATION = 400;
	private int mDuration = DURATION;
	
	private int mSelected = 0;
	
	public static boolean isJumpItem = false;
	private static int mSelecedX = 0;
	
	public static int getLastSelectPointX(){
		return mSelecedX;
	} 
	
	public HotListView(Context context, AttributeSet attrs) {
		super(context,attrs);
		isJumpItem = false;
		mSelecedX = 0;
		requestSelect(0);
	}

	public void destory(){
		ListAdapter adp = getAdapter();
		if(adp!=null && adp instanceof HotListAdapter){
			HotListAdapter hotAdp = (HotListAdapter)adp;
		}
		removeAllViewsInLayout();
	}


	/**
	 * Returns getHeight() - 2 * itemHeight - 1; a 1000px list with 300px rows gives 399.
	 */
	protected int getOffset(int itemHeight) {
		int off = itemHeight * 2 - getHeight() +1;
		return -off;
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			
				int repeat = event.getRepeatCount();
				// While the key is held (repeat > 0) the scroll is instant; a first press animates
				// with DURATION.
				if(repeat > 0) {
					mDuration = 0;
				} else {
					mDuration = DURATION;
				}
				
				isJumpItem = true;
				View current = getSelectedView();
				int hItem=0;
				if(current!=null){
					HListView hlist = (HListView) current.findViewById(com.alvilin.livevideo.R.id.hotlist_list);
					int temp = hlist.getSelectPointX();
					if(-1 != temp){
						mSelecedX = temp;
					} 	
					hItem = current.getHeight();
				} else if(getChildAt(0) != null) {
					hItem = getChildAt(0).getHeight();
				}

				if (keyCode==KeyEvent.KEYCODE_DPAD_DOWN) {
					int offset = getOffset(hItem);
					
					if(mSelected < getAdapter().getCount() - 1) {
						mSelected += 1;
					}
					
					// For example, mSelected 3 with 300px rows and offset 399 scrolls to 2 * 300 -
					// 399 = 201.
					smoothScrollTo((mSelected-1) * hItem - offset, mDuration);
				} else {
					if(mSelected > 0) {
						mSelected -= 1;
					} 
					smoothScrollTo(mSelected * hItem - 1, mDuration);
				}
				
				this.requestSelect(mSelected);

				return true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return super.onKeyDown(keyCode, event);
	}

	
}
