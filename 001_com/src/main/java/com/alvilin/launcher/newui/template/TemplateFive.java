/*
 * Template with six composite children and a header, wired up after inflation.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.alvilin.launcher.R;

public class TemplateFive extends TemplateBaseParent {

    private static final String TAG = "TemplateFive";

    public TemplateFive(Context context) {
        super(context);
    }

    public TemplateFive(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateFive(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The count is set before super.onFinishInflate. Children are then appended in layout
        // order, one to six.
        mChildNum = 6;
        super.onFinishInflate();
        mList.add((TemplateFiveChild) findViewById(R.id.one_view));
        mList.add((TemplateFiveChild) findViewById(R.id.two_view));
        mList.add((TemplateFiveChild) findViewById(R.id.three_view));
        mList.add((TemplateFiveChild) findViewById(R.id.four_view));
        mList.add((TemplateFiveChild) findViewById(R.id.five_view));
        mList.add((TemplateFiveChild) findViewById(R.id.six_view));
        headerItem = findViewById(R.id.header_view);
    }

    /**
     * Left empty, so a request to focus a child by index has no effect in this template.
     */
    @Override
    public void requestChildFocus(int index) {
    }
}
