package com.alvilin.livevideo.newprogramlist.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alvilin.ui.widget.ScaleLayoutParamsConstrainLayout;

/**
 * Only forwards the three view constructors. Item behavior comes from ProgramItemView in subclasses.
 */
public abstract class ProgramBaseItem extends ScaleLayoutParamsConstrainLayout implements ProgramItemView {
    public ProgramBaseItem(Context context) {
        super(context);
    }

    public ProgramBaseItem(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ProgramBaseItem(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }
}
