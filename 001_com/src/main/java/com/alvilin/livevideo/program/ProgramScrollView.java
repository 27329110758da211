/*
 * Ties a SlideGridView program grid to a ProgramTopRecommendView strip above it and listens to
 * both. On a grid scroll down while the strip is visible, it hides the strip and hands the key to
 * ScrollDownRunnable later. On a scroll up it shows the strip and focuses one of its entries, and
 * leaving the strip downward selects a matching grid cell. onFinishInflate wires both views and
 * sets their scaled sizes, so it must run before these callbacks fire.
 */
package com.alvilin.livevideo.program;

import app.display.scale.ScaleUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.ProgramTopRecommendView;
import com.alvilin.livevideo.widget.SlideGridView;

/***
 * 自定义控件，封装了SlideGridView的滚动和顶部推荐显示功能
 *
 */
public class ProgramScrollView extends RelativeLayout implements ProgramTopRecommendView.OnRecommendStateListener,
SlideGridView.ScrollStateListener {
	
	private static final String TAG = "ProgramScrollView";

	SlideGridView mGridView = null;
	private ProgramTopRecommendView mTopRecommendView = null;
	private boolean mIsNotMainLabel = false;
	
	public ProgramScrollView(Context context) {
		super(context);
	}

	public ProgramScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgramScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onDownLeave(int lastIndex) {
		// Selection is skipped while the grid has no children; the method returns false in every
		// case.
		if (mGridView.getChildCount() > 0) {
			// 将离开顶部推荐时的位置映射为网格中的选中位置
			if(lastIndex == 1) {
				// Entry 1 maps to cell 2 and entry 2 to cell 4; any other index, such as 0,
				// selects the cell with the same number.
				lastIndex = 2;
			} else if(lastIndex == 2) {
				lastIndex = 4;
			}
			mGridView.setSelection(lastIndex);
		}
		return false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.d(TAG, "onFinishInflate~~~~~~~~~~");
		mGridView = (SlideGridView) findViewById(R.id.programlist);
		mGridView.setScrollStateListener(this);
		mTopRecommendView = (ProgramTopRecommendView) findViewById(R.id.topsearchlayout);
		mTopRecommendView.setRecommendStateListener(this);
		LayoutParams params = (LayoutParams) mTopRecommendView.getLayoutParams();
		// The strip height becomes ScaleUtil.scaleHeight(315), and params are created when the
		// layout supplied none.
		if(params == null){
			params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScaleUtil.scaleHeight(315));
		}else{
			params.height = ScaleUtil.scaleHeight(315);
		}
		mTopRecommendView.setLayoutParams(params);
		LayoutParams gridparams = (LayoutParams) mGridView.getLayoutParams();
		// The grid is resized only when it already has layout params.
		if(gridparams != null){
			gridparams.width = ScaleUtil.scaleWidth(1019);
			gridparams.height = ScaleUtil.scaleHeight(631);
			mGridView.setLayoutParams(gridparams);
		}	
	}

	@Override
	public boolean onScrollDown(KeyEvent event) {
		boolean isHandledTopEvent = false;
		// Handled only while the strip is visible: the strip and the grid's selection highlight
		// are hidden, and the event goes to ScrollDownRunnable on a later message-loop pass, after
		// this dispatch ends.
		if (mTopRecommendView.getVisibility() == View.VISIBLE) {
			mTopRecommendView.setScrollVisible(false);
			isHandledTopEvent = true;
			mGridView.hideSelected(true);
			post(new ScrollDownRunnable(this, event));
		}
		return isHandledTopEvent;
	}

	@Override
	public boolean onScrollUp(int oldSelection) {
		
		// Returns false in touch mode or without the strip; otherwise true even when nothing
		// changes, such as off the main label or when the strip has no data.
		if (!isInTouchMode() && mTopRecommendView != null) {
			if (!mIsNotMainLabel) {
				if (mTopRecommendView.hasData()) {
					//获取当前焦点所在的位置index
					int index = 0;
					// Old selection 5 focuses entry 2, selection 2 focuses entry 1, and 0 or 1
					// focus entry 0, roughly the reverse of onDownLeave's mapping.
					if (oldSelection > 2) {
						index = 2;
					} else if (oldSelection == 2) {
						index = 1;
					} else {
						index = 0;
					}
					if (mTopRecommendView.getVisibility() != View.VISIBLE) {
						mTopRecommendView.setScrollVisible(true);
					}
					mTopRecommendView.focus2Index(index);
				}
			}
			return true;
		}
		return false;
	}
	
    /**
     * When true, onScrollUp consumes up keys without showing the strip.
     */
    public void setLabelState(boolean isNotMainLabel) {
        mIsNotMainLabel = isNotMainLabel;
    }

}
