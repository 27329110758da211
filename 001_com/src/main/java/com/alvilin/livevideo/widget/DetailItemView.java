/*
 * Adds no behaviour of its own; both constructors forward to ScaleLayoutParamsLinearLayout, so all
 * layout handling comes from that superclass.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

public class DetailItemView extends ScaleLayoutParamsLinearLayout {

    public DetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
