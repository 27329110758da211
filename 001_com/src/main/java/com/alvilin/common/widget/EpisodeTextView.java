/*
 * A checkable text view where being selected hides the checked state: while selected it shows as
 * unchecked, and the wanted checked value is kept so deselecting brings it back.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alvilin.ui.widget.ScaleCheckedTextView;

public class EpisodeTextView extends ScaleCheckedTextView {

    /**
     * The wanted checked state, kept apart from the shown one so that setSelected(false) can
     * restore it.
     */
    private boolean mIsChecked = false;

    public EpisodeTextView(Context context) {
        super(context);
    }

    public EpisodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpisodeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            setChecked(false);
        } else {
            setChecked(mIsChecked);
        }
    }

    public void setIsChecked(boolean isChecked) {
        mIsChecked = isChecked;
        if (isSelected()) {
            setChecked(false);
        } else {
            setChecked(isChecked);
        }
    }
}
