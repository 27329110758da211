/*
 * Centre overlay holding a single play button, found once inflation finishes; inflation fails if
 * it is missing. Callers attach its click listener and can set its pressed state directly, which
 * changes only how the button is drawn and fires no click.
 */
package com.alvilin.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alvilin.livevideo.R;

public class CenterView extends LinearLayout{
    
    private ImageButton playButton;
    
    public CenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CenterView(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playButton = (ImageButton) findViewById(R.id.middle_play);
        
        if (playButton == null){
            throw new InflateException("do you miss a child ?");
        }
    }
    
    public final void setOnPlayClickListener(View.OnClickListener listener) {
        playButton.setOnClickListener(listener);
    }
    
    public final void setPlayPressed(boolean pressed) {
        playButton.setPressed(pressed);
    }
}
