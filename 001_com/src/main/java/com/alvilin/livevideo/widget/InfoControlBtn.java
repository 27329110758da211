/*
 * A ScaleTextView that is scaled by ScaleUtil after inflation and that sets its text once more
 * whenever the text changes to more than two characters.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.ui.widget.ScaleTextView;

import app.display.scale.ScaleUtil;

public class InfoControlBtn extends ScaleTextView {

	boolean isChanged = false;

	/**
	 * isChanged stops the nested onTextChanged that setText triggers: the inner call finds it true
	 * and resets it to false, so each change re-sets the text only once.
	 */
	private void changedText(CharSequence text) {
		if( !isChanged && text.length() > 2) {
			isChanged = true;
			setText(text);
		} else {
			isChanged = false;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		ScaleUtil.scaleView((View) this);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		changedText(text);
	}

	public InfoControlBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InfoControlBtn(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public InfoControlBtn(Context context) {
		super(context, null, 0);
	}
}
