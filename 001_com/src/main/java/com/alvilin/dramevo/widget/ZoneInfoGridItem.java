/*
 * Grid item that restyles its children whenever its selected state changes. When selected, the
 * title turns white and a red-point badge appears if it has text. When not selected, the title
 * takes a color resource and a visible badge is hidden.
 */
package com.alvilin.dramevo.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alvilin.base.R;
import com.alvilin.common.widget.ScaleLayoutParentRelativeLayout;

public class ZoneInfoGridItem extends ScaleLayoutParentRelativeLayout {
	private static final String TAG = "ZoneInfoGridItem";

	public ZoneInfoGridItem(Context context) {
		super(context, null, 0);
	}

	public ZoneInfoGridItem(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public ZoneInfoGridItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Expects a child with id title; the redpoint child is optional and checked for null.
	 */
	private void setSelected(ZoneInfoGridItem item, boolean selected) {
		TextView title = (TextView)item.findViewById(R.id.title);
		TextView redpoint = (TextView)item.findViewById(R.id.redpoint);
		if (selected) {
			title.setTextColor(Color.WHITE);
			if (redpoint != null && redpoint.getText().length() > 0)
				redpoint.setVisibility(View.VISIBLE);
		} else {
			title.setTextColor(getResources().getColor(2131099852));
			if (redpoint != null && redpoint.isShown())
				redpoint.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void setSelected(boolean selected) {
		setSelected(this, selected);
		// Children are restyled first, then the view's own selected state is updated.
		super.setSelected(selected);
	}

}
