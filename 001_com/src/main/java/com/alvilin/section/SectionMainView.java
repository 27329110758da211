/*
 * Subclasses MainTopView, passing both view constructors straight to it and replacing
 * refreshBackground with an empty body.
 */
package com.alvilin.section;

import android.content.Context;
import android.util.AttributeSet;

import com.alvilin.launcher.widget.MainTopView;

public class SectionMainView extends MainTopView {

	public SectionMainView(Context context) {
		super(context);
	}

	public SectionMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Final, so subclasses cannot override it.
	 */
	@Override
	protected final void refreshBackground() {
	    //FIXME 在打开此布局界面的activity中loadBackground
	}

}
