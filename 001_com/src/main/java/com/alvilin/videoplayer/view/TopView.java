/*
 * Top bar of the player showing the video name and size, with slide animations for showing and
 * hiding. Both text children are looked up once inflation finishes, and setName and setSize just
 * write to them.
 */
package com.alvilin.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.livevideo.R;

public class TopView extends RelativeLayout {
    
    private TextView nameText;
    private TextView sizeText;
    private Animation showAnimation;
    private Animation hideAnimation;
    
    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.top_inwindow);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.top_outwindow);
        nameText = (TextView) findViewById(R.id.textview_videoname);
        // Selected and focusable are the states a TextView needs for marquee scrolling when its
        // layout asks for it.
        nameText.setSelected(true);
        nameText.setFocusable(true);
        sizeText = (TextView) findViewById(R.id.textview_videosize);
        if(nameText == null || sizeText== null){
            throw new InflateException("do you miss a child ?");
        }
    }
    
    @Override
    public void setVisibility(int visibility) {
        // The hide animation starts only while the bar is on screen and is becoming GONE (8) or
        // INVISIBLE (4); the show animation follows a change to VISIBLE (0).
        if(isShown()&&(visibility == 8 || visibility == 4)){
            startAnimation(hideAnimation);
        }
        super.setVisibility(visibility);
        if(visibility == 0)
            startAnimation(showAnimation);
    }
    
    public final void setName(String name) {
        nameText.setText(name);
    }
    
    public final void setSize(String size) {
        sizeText.setText(size);
    }
}
