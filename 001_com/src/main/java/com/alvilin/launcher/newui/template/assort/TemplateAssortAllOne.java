/*
 * Lays out five NormalBlock children for an assort template. It adds them to the inherited mList
 * in order block_1 to block_5, so list index i refers to block_(i+1).
 */
package com.alvilin.launcher.newui.template.assort;

import com.alvilin.launcher.R;

import android.content.Context;
import android.util.AttributeSet;

import com.alvilin.launcher.newui.template.assort.blocks.NormalBlock;

public class TemplateAssortAllOne extends TemplateAssortBase {

	public TemplateAssortAllOne(Context context) {
		super(context, null, 0);
	}

	public TemplateAssortAllOne(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public TemplateAssortAllOne(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		// Assigned before super.onFinishInflate(), so the count of 5 is already in place when the
		// base call runs.
		mChildNum = 5;
		super.onFinishInflate();
		mList.add((NormalBlock)findViewById(R.id.block_1));
		mList.add((NormalBlock)findViewById(R.id.block_2));
		mList.add((NormalBlock)findViewById(R.id.block_3));
		mList.add((NormalBlock)findViewById(R.id.block_4));
		mList.add((NormalBlock)findViewById(R.id.block_5));
	}
}
