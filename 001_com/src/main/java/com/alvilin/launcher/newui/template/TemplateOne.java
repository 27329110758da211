/*
 * Turns an inflated layout into a six-tile module: once inflation ends it puts the six tiles into
 * mList in container order and picks up the header view, so mList index i is
 * module_container_(i+1).
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.alvilin.launcher.R;

public class TemplateOne extends TemplateBaseParent {

    public TemplateOne(Context context) {
        super(context);
    }

    public TemplateOne(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateOne(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Assigned before super.onFinishInflate() so the slot count is already set while the base
        // class inflates.
        mChildNum = 6;
        super.onFinishInflate();
        // Each cast requires a TemplateOneChild at that id in the layout, otherwise it throws a
        // ClassCastException.
        mList.add((TemplateOneChild) findViewById(R.id.module_container_1));
        mList.add(((TemplateOneChild) findViewById(R.id.module_container_2)));
        mList.add(((TemplateOneChild) findViewById(R.id.module_container_3)));
        mList.add(((TemplateOneChild) findViewById(R.id.module_container_4)));
        mList.add(((TemplateOneChild) findViewById(R.id.module_container_5)));
        mList.add(((TemplateOneChild) findViewById(R.id.module_container_6)));
        headerItem = (HeaderItem) findViewById(R.id.item_header);

    }

}
