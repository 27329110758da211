/*
 * Price panel whose two gradient text views follow the panel's own focus: onFinishInflate
 * registers the view as its own focus listener, and each focus change switches both texts between
 * their focus and normal states.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.newprogramlist.widget.StateGradientTextView;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class ProgramInfoPriceView extends ScaleLayoutParamsRelativeLayout
		implements View.OnFocusChangeListener {
	private static final String TAG = "ProgramInfoPriceView";
	private StateGradientTextView mPrice, mPriceText;

	public ProgramInfoPriceView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ProgramInfoPriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgramInfoPriceView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mPrice = (StateGradientTextView) findViewById(R.id.price);
		mPriceText = (StateGradientTextView) findViewById(R.id.price_text);
		// A View holds one OnFocusChangeListener, so setting another listener later replaces this
		// one and the texts stop following focus.
		setOnFocusChangeListener(this);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Both texts switch together, so they always share the same state.
		if (hasFocus) {
			mPrice.setFocusState();
			mPriceText.setFocusState();
		} else {
			mPrice.setNormalState();
			mPriceText.setNormalState();
		}
	}

}
