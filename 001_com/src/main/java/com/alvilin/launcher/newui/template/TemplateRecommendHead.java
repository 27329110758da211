package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.alvilin.launcher.R;

/**
 * The title row of a recommend list (NewRecommendListActivity's "recommend_head" module): a header
 * item and no cells.
 */
public class TemplateRecommendHead extends TemplateBaseParent {

    public TemplateRecommendHead(Context context) {
        super(context);
    }

    public TemplateRecommendHead(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerItem = (HeaderItem) findViewById(R.id.item_header);
    }
}
