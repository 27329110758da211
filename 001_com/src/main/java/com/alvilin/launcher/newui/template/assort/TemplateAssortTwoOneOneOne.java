/*
 * Arranges four blocks for an assort template with a LargeBlock first. They go into the inherited
 * mList in layout order, so index 0 holds the large block.
 */
package com.alvilin.launcher.newui.template.assort;

import com.alvilin.launcher.R;

import android.content.Context;
import android.util.AttributeSet;

import com.alvilin.launcher.newui.template.assort.blocks.LargeBlock;
import com.alvilin.launcher.newui.template.assort.blocks.NormalBlock;

public class TemplateAssortTwoOneOneOne extends TemplateAssortBase {

	public TemplateAssortTwoOneOneOne(Context context) {
		super(context, null);
	}

	public TemplateAssortTwoOneOneOne(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TemplateAssortTwoOneOneOne(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		// Set before the base call so the count of 4 is in place; each cast requires the layout's
		// view with that id to be that block type.
		mChildNum = 4;
		super.onFinishInflate();
		mList.add((LargeBlock) findViewById(R.id.block_1));
		mList.add((NormalBlock) findViewById(R.id.block_2));
		mList.add((NormalBlock) findViewById(R.id.block_3));
		mList.add((NormalBlock) findViewById(R.id.block_4));
	}

}
