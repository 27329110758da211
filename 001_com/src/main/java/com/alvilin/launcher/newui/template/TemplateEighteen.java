/*
 * Single-child template: after the base inflate step, it registers one image child and the header
 * view.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.alvilin.launcher.R;

public class TemplateEighteen extends TemplateBaseParent {

    public TemplateEighteen(Context context) {
        super(context);
    }

    public TemplateEighteen(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateEighteen(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The count is set before super.onFinishInflate, so it is already in place while the base
        // step runs.
        mChildNum = 1;
        super.onFinishInflate();
        mList.add((TemplateBaseImageChild) findViewById(R.id.one_view));
        headerItem = findViewById(R.id.header_view);
    }
}
