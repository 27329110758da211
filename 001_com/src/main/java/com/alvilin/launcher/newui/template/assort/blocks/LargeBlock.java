package com.alvilin.launcher.newui.template.assort.blocks;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The double-width block of an assort row.
 */
public class LargeBlock extends BaseBlock {
    public LargeBlock(Context context) {
        super(context);
    }

    public LargeBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LargeBlock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
