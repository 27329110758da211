/*
 * Template with five poster cells and a header. It sets mChildNum to 5, lets the base create the
 * list, and adds the cells so that module items 0 to 4 map onto them in order.
 */
package com.alvilin.launcher.newui.template;

import com.alvilin.launcher.R;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * 模板 8
 */
public class TemplateEight extends TemplateBaseParent {
    private static final String TAG = "TemplateEight";

    public TemplateEight(Context context) {
        super(context);
    }

    public TemplateEight(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateEight(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        mChildNum = 5;
        super.onFinishInflate();
        // This order decides which module item each cell shows; reordering these calls moves items
        // between cells.
        mList.add((TemplateEightChild) findViewById(R.id.TemplateLandScapeChild_TopLeft));


        mList.add((TemplateEightChild) findViewById(R.id.TemplateLandScapeChild_1));

        mList.add((TemplateEightChild) findViewById(R.id.TemplateLandScapeChild_3));
        mList.add((TemplateEightChild) findViewById(R.id.TemplateLandScapeChild_4));
        mList.add((TemplateEightChild) findViewById(R.id.TemplateLandScapeChild_5));

        // Looked up after the cells; the base shows or hides it in refreshChildData.
        headerItem = findViewById(R.id.header_eight);
    }

}
