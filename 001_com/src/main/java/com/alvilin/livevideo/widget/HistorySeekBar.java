/*
 * Seek bar that disables itself in every constructor, so it shows a value but takes no touch or
 * key input unless setEnabled(true) is called later.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class HistorySeekBar extends SeekBar {

	public HistorySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setEnabled(false);
	}

	public HistorySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setEnabled(false);
	}

	public HistorySeekBar(Context context) {
		super(context);
		this.setEnabled(false);
	}

}
