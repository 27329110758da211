/*
 * Builds a full-size RelativeLayout with an opaque light background that blocks touches from
 * reaching the views beneath it.
 */
package com.networkbench.agent.impl.overlay;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public final class MaskLayoutFactory {

    private Context context;

    public MaskLayoutFactory(Context context) {
        this.context = context;
    }

    public final RelativeLayout createMask() {
        // Each call returns a new unattached layout, so the caller must add it to a parent.
        RelativeLayout relativeLayout = new RelativeLayout(context);

        // MATCH_PARENT in both directions, together with zero padding, makes the mask cover the
        // whole parent.
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        relativeLayout.setPadding(0, 0, 0, 0);
        relativeLayout.setBackgroundColor(0xFFF6F8FE);

        // Consume all touches so nothing below the mask receives them
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return relativeLayout;
    }
}
