/*
 * Poster tile that differs from TemplateBasePosterChild only in what its score text shows.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class TemplateSixChild extends TemplateBasePosterChild {


    public TemplateSixChild(@NonNull Context context) {
        super(context);
    }

    public TemplateSixChild(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateSixChild(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fills mTvScore with the bean's info text through the base setText helper, so mData must be
     * set when this runs.
     */
    @Override
    protected void updateScoreText() {
        setText(mTvScore, mData.getInfoText());
    }

}
