/*
 * Panel that never shows: every visibility request, VISIBLE included, is turned into GONE.
 */
package com.alvilin.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class EpisodesPanel extends LinearLayout {
    
    public EpisodesPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setVisibility(int visibility) {
        super.setVisibility(View.GONE);
    }
}
