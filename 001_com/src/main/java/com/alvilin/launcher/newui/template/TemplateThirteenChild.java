/*
 * Poster child for template thirteen. It changes only how the score text is filled: the score view
 * shows the data's info text.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class TemplateThirteenChild extends TemplateBasePosterChild {

    public TemplateThirteenChild(@NonNull Context context) {
        super(context);
    }

    public TemplateThirteenChild(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateThirteenChild(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void updateScoreText() {
        // Changes to getInfoText show in this slot, because the score view now carries the info
        // text.
        setText(mTvScore, mData.getInfoText());
    }
}
