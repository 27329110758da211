// Stands in for the TV SDK's focus highlight (after leanback's): a focused item is scaled up by
// its zoom step, and dimmed items come back to full brightness.
package com.tencent.ktsdk.common.widget;

import android.view.View;

public class FocusHighlightHelper {
    public static class DefaultItemFocusHighlight {
        private static final float[] SCALES = {1.0f, 1.1f, 1.15f, 1.2f, 1.25f};
        private final float scale;
        private final boolean useDimmer;

        public DefaultItemFocusHighlight(int zoomIndex, boolean useDimmer) {
            this.scale = SCALES[Math.max(0, Math.min(zoomIndex, SCALES.length - 1))];
            this.useDimmer = useDimmer;
        }

        public void onItemFocused(View view, boolean hasFocus) {
            float s = hasFocus ? scale : 1.0f;
            view.animate().scaleX(s).scaleY(s).setDuration(150).start();
            if (useDimmer) {
                view.setAlpha(hasFocus ? 1.0f : 0.7f);
            }
        }
    }
}
