/*
 * Points the up-focus target of the visible list at the view that held focus before focus entered
 * this layout. onFinishInflate caches the two list views by id, so requestChildFocus relies on
 * inflation having finished and both ids existing.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.livevideo.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

public class RecommendLinearLayout extends ScaleLayoutParamsLinearLayout {
	
	private View mRecommendListView;
	private View mSeriesProgramsListView;

	public RecommendLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public RecommendLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecommendLinearLayout(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		mRecommendListView = findViewById(R.id.recommend_programs);
		mSeriesProgramsListView = findViewById(R.id.series_programs_list);
	}
	
	/**
	 * Returns the recommend list when it is visible, otherwise the series list, whatever that
	 * list's visibility.
	 */
	private View getCurrChild() {
		return mRecommendListView.getVisibility() == View.VISIBLE ?
					mRecommendListView :
					mSeriesProgramsListView;
	}
	
	@Override
	public void requestChildFocus(View child, View focused) {	
		// Read before super.requestChildFocus, which moves this group's focus pointer to the new
		// child.
		View currFocus = getRootView().findFocus();
		
		// 记录进入前的焦点视图，作为当前子列表向上的焦点目标
		if (currFocus instanceof InfoControlBtn) {
			// Focus coming from an InfoControlBtn sends up-navigation to the control panel, not
			// the single button.
			View view = getCurrChild();
			view.setNextFocusUpId(R.id.control_panel);
		} else if (currFocus != null){
			View view = getCurrChild();
			view.setNextFocusUpId(currFocus.getId());
		}
		
		super.requestChildFocus(child, focused);
	}
}
