package com.alvilin.launcher.newui.template.assort.blocks;

import android.content.Context;
import android.util.AttributeSet;

import com.alvilin.launcher.newui.template.TemplateBaseImageChild;

/**
 * A block of an assort row: an image cell whose item is started on click.
 */
public abstract class BaseBlock extends TemplateBaseImageChild {
    public BaseBlock(Context context) {
        super(context);
    }

    public BaseBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBlock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
