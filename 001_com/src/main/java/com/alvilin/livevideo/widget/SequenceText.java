/*
 * Image view that picks its icon from the configured episode order once inflation finishes.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alvilin.launcher.util.PluginConfig;
import com.alvilin.livevideo.R;

public class SequenceText extends ImageView {
    private int sequenceMode;

    public SequenceText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SequenceText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The mode is read only once, after inflation, so a later change in PluginConfig does not
        // swap the icon. Values other than 0 and 1 keep whatever image the layout set.
        sequenceMode = PluginConfig.getSequenceMode(getContext());
        // 0: ascending order, 1: descending order
        if(sequenceMode == 1){
            setImageResource(R.drawable.episodes_descending_icon);
        }else if(sequenceMode == 0){
            setImageResource(R.drawable.episodes_sequence_icon);
        }
    }

    
}
