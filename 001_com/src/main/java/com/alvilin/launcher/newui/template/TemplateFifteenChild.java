/*
 * Poster child whose score slot shows the bean's info text, passed through the base setText
 * helper.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.util.AttributeSet;

public class TemplateFifteenChild extends TemplateBasePosterChild {

    public TemplateFifteenChild(Context context) {
        super(context);
    }

    public TemplateFifteenChild(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateFifteenChild(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void updateScoreText() {
        setText(mTvScore, mData.getInfoText());
    }
}
