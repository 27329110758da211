/*
 * Six-slot template parent. After inflation it adds six TemplateTwoChild views to the inherited
 * list and looks up the header item.
 */
package com.alvilin.launcher.newui.template;

import com.alvilin.launcher.R;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class TemplateTwo extends TemplateBaseParent {
    public TemplateTwo(Context context) {
        super(context);
    }

    public TemplateTwo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateTwo(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The count is assigned ahead of the super call, so the base class sees six while it
        // finishes inflating.
        mChildNum = 6;
        super.onFinishInflate();
        // The order fixes list index i to item_i. A mismatched view type under these ids throws
        // ClassCastException at the cast.
        mList.add((TemplateTwoChild)findViewById(R.id.item_0));
        mList.add((TemplateTwoChild)findViewById(R.id.item_1));
        mList.add((TemplateTwoChild)findViewById(R.id.item_2));
        mList.add((TemplateTwoChild)findViewById(R.id.item_3));
        mList.add((TemplateTwoChild)findViewById(R.id.item_4));
        mList.add((TemplateTwoChild)findViewById(R.id.item_5));
        headerItem = (HeaderItem) findViewById(R.id.header_item);
    }

}
