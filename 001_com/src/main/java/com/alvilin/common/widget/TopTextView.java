/*
 * ScaleTextView that, on each text change after layout, sets its top margin to the difference
 * between the font's line height and its own height.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.alvilin.ui.widget.ScaleTextView;

public class TopTextView extends ScaleTextView {

    public TopTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        int viewHeight = getHeight();
        // Before the first layout the height is 0, so the margin is left unchanged.
        if(viewHeight <= 0) {
            return; 
        }

        Paint.FontMetrics fm = getPaint().getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        // For example, ascent -30 and descent 8 give a text height of 38; with a view height of 40
        // the margin becomes -2. The layout params must be MarginLayoutParams or the cast below
        // fails.
        int topPadding = (int) Math.ceil(textHeight) - viewHeight;
        ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin = topPadding;
    }
}
