/*
 * Three-tile module: after inflation it stores the three TemplateSevenChild views in mList by
 * container number and picks up the header view.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.alvilin.launcher.R;

public class TemplateSeven extends TemplateBaseParent {

    public TemplateSeven(Context context) {
        super(context);
    }

    public TemplateSeven(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateSeven(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Set ahead of super.onFinishInflate() so the count is in place while the base class
        // inflates; the three adds below must match it.
        mChildNum = 3;
        super.onFinishInflate();
        mList.add((TemplateSevenChild) findViewById(R.id.module_container_1));
        mList.add((TemplateSevenChild) findViewById(R.id.module_container_2));
        mList.add(((TemplateSevenChild) findViewById(R.id.module_container_3)));
        headerItem = (HeaderItem) findViewById(R.id.item_header);
    }

}
