/*
 * Arranges three blocks for an assort template: a LargeBlock, a NormalBlock, then a LargeBlock.
 * They go into the inherited mList in layout order, so indexes 0 and 2 are large.
 */
package com.alvilin.launcher.newui.template.assort;

import com.alvilin.launcher.R;

import android.content.Context;
import android.util.AttributeSet;

import com.alvilin.launcher.newui.template.assort.blocks.LargeBlock;
import com.alvilin.launcher.newui.template.assort.blocks.NormalBlock;

public class TemplateAssortTwoOneTwo extends TemplateAssortBase {

	public TemplateAssortTwoOneTwo(Context context) {
		super(context, null);
	}

	public TemplateAssortTwoOneTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TemplateAssortTwoOneTwo(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		// Set before the base call so the count of 3 is in place; each cast requires the matching
		// view type in the layout.
		mChildNum = 3;
		super.onFinishInflate();
		mList.add((LargeBlock) findViewById(R.id.block_1));
		mList.add((NormalBlock) findViewById(R.id.block_2));
		mList.add((LargeBlock) findViewById(R.id.block_3));
	}
}
