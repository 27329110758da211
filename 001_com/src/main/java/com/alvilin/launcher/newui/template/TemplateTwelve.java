/*
 * Six-slot template parent. After inflation it fills the inherited child list with six
 * TemplateTwelveChild views and stores the header item.
 */
package com.alvilin.launcher.newui.template;

import com.alvilin.launcher.R;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class TemplateTwelve extends TemplateBaseParent{
    public TemplateTwelve(Context context) {
        super(context);
    }

    public TemplateTwelve(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateTwelve(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The count is set before super.onFinishInflate, so it already reads six during the base
        // class's own inflation step.
        mChildNum = 6;
        super.onFinishInflate();
        // Adding in this order maps list index i to layout id item_i. A view of another class
        // under these ids fails the cast with ClassCastException.
        mList.add((TemplateTwelveChild)findViewById(R.id.item_0));
        mList.add((TemplateTwelveChild)findViewById(R.id.item_1));
        mList.add((TemplateTwelveChild)findViewById(R.id.item_2));
        mList.add((TemplateTwelveChild)findViewById(R.id.item_3));
        mList.add((TemplateTwelveChild)findViewById(R.id.item_4));
        mList.add((TemplateTwelveChild)findViewById(R.id.item_5));
        headerItem = (HeaderItem) findViewById(R.id.header_item);
    }
}
