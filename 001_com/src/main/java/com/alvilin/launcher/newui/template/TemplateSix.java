/*
 * Six-tile module: after inflation it stores the six TemplateSixChild views in mList in container
 * order, so index 0 is module_container_1 and index 5 is module_container_6.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.alvilin.launcher.R;

public class TemplateSix extends TemplateBaseParent {

    public TemplateSix(Context context) {
        super(context);
    }

    public TemplateSix(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateSix(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        // Set before super.onFinishInflate() so the count is in place while the base inflates; it
        // has to match the six adds below.
        mChildNum = 6;
        super.onFinishInflate();
        mList.add((TemplateSixChild) findViewById(R.id.module_container_1));
        mList.add((TemplateSixChild) findViewById(R.id.module_container_2));
        mList.add((TemplateSixChild) findViewById(R.id.module_container_3));
        mList.add(((TemplateSixChild) findViewById(R.id.module_container_4)));
        mList.add(((TemplateSixChild) findViewById(R.id.module_container_5)));
        mList.add(((TemplateSixChild) findViewById(R.id.module_container_6)));
    }

}
