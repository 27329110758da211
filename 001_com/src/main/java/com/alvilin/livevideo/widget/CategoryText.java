/*
 * Checkable category label that sizes itself from a dimension resource and keeps at most one
 * checked instance through a static reference shared by every CategoryText. Checking one unchecks
 * the previously recorded instance before recording the new one. setAutoFilledText passes two- or
 * three-character labels through format string resources.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alvilin.common.widget.ScaleCheckedTextView;
import com.alvilin.livevideo.R;

public class CategoryText extends ScaleCheckedTextView {

    /**
     * Static, so it spans all instances and holds a reference to the last checked view until
     * clearChecked runs.
     */
    private static CategoryText checkedInstance;

    public CategoryText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CategoryText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryText(Context context) {
        super(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The dimension is a float in pixels and is truncated toward zero by the int cast.
        setHeight((int) getResources().getDimension(R.dimen.category_button_height));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Re-checking the already recorded instance does nothing more, so no view unchecks itself.
        if (checked && !equals(checkedInstance)) {
            if (checkedInstance != null) {
                // setChecked(false) unchecks the previous instance; the unchecked path does not
                // re-enter this branch.
                checkedInstance.setChecked(false);
            }
            checkedInstance = this;
        }
    }

    public static void clearChecked() {
        if (checkedInstance != null) {
            // Only forgets the reference; the view itself stays checked.
            checkedInstance = null;
        }
    }

    public final void setAutoFilledText(String text) {
        // Throws NullPointerException on null text; lengths other than 2 or 3 pass through
        // unchanged, e.g. "AB" is formatted with the arguments 'A' and 'B'.
        int length = text.length();
        if (length == 2) {
            text = getResources().getString(R.string.category_text_auto_fill_2,
                    text.charAt(0), text.charAt(1));
        } else if (length == 3) {
            text = getResources().getString(R.string.category_text_auto_fill_3,
                    text.charAt(0), text.charAt(1), text.charAt(2));
        }
        super.setText(text);
    }
}
