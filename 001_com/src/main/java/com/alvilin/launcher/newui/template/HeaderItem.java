/*
 * A scaling text view that serves as a template's section header; setData only sets the shown
 * title.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.alvilin.ui.widget.ScaleTextView;

public class HeaderItem extends ScaleTextView {

    public HeaderItem(Context context) {
        this(context,null);
    }

    public HeaderItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The shorter constructors delegate here with a null attribute set and a zero style.
     */
    public HeaderItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }
    public void setData(String title) {
        setText(title);
    }
}
