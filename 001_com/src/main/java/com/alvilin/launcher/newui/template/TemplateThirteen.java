/*
 * Six-slot template parent. After inflation it collects six TemplateThirteenChild views by their
 * item ids, plus the header item, into fields inherited from TemplateBaseParent.
 */
package com.alvilin.launcher.newui.template;

import com.alvilin.launcher.R;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class TemplateThirteen extends TemplateBaseParent {
    public TemplateThirteen(Context context) {
        super(context);
    }

    public TemplateThirteen(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateThirteen(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // This is assigned before the super call, so the count is already six while the base class
        // finishes inflating.
        mChildNum = 6;
        super.onFinishInflate();
        // The list order runs from item_0 to item_5, so list index i holds item_i. If the layout
        // gives another view type, the cast throws ClassCastException.
        mList.add((TemplateThirteenChild)findViewById(R.id.item_0));
        mList.add((TemplateThirteenChild)findViewById(R.id.item_1));
        mList.add((TemplateThirteenChild)findViewById(R.id.item_2));
        mList.add((TemplateThirteenChild)findViewById(R.id.item_3));
        mList.add((TemplateThirteenChild)findViewById(R.id.item_4));
        mList.add((TemplateThirteenChild)findViewById(R.id.item_5));
        headerItem = (HeaderItem) findViewById(R.id.header_item);
    }
}
