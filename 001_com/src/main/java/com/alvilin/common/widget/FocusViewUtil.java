package com.alvilin.common.widget;

import android.view.View;

/** Focus helpers of the TV screens. */
public final class FocusViewUtil {
    private FocusViewUtil() {
    }

    /** Makes a view take the remote control's focus, as the tab rows' tabs do. */
    public static void applyFocusStyle(View view) {
        view.setFocusable(true);
    }
}
