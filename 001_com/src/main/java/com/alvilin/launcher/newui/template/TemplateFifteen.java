/*
 * Template of four poster children plus a header, all looked up once inflation finishes.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.alvilin.launcher.R;

public class TemplateFifteen extends TemplateBaseParent {

    public TemplateFifteen(Context context) {
        super(context);
    }

    public TemplateFifteen(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateFifteen(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The count is fixed before the base inflate step. The four children are then appended to
        // mList in layout order, one to four.
        mChildNum = 4;
        super.onFinishInflate();
        mList.add((TemplateFifteenChild) findViewById(R.id.one_view));
        mList.add((TemplateFifteenChild)findViewById(R.id.two_view));
        mList.add((TemplateFifteenChild) findViewById(R.id.three_view));
        mList.add((TemplateFifteenChild)findViewById(R.id.four_view));
        headerItem = findViewById(R.id.header_view);
    }
}
