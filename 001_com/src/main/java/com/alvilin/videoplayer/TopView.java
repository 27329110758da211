/*
 * A top bar showing the video name, video size and source address, sliding in and out with
 * animations when its visibility changes. onFinishInflate loads both animations and finds the text
 * views, failing if the name or size view is missing. The setters then write into those views.
 */
package com.alvilin.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.R;

/**
 * 
 * 顶部提示包括名称和分辨率size 
 *
 */
public class TopView extends ScaleLayoutParamsRelativeLayout {
    
    
    private Animation showAnimation;
    
    private Animation hideAnimation;
    
    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * 视频名称。
     */
    private TextView videoNameView;
    
    /**
     * 视频尺寸。
     */
    private TextView videoSizeView;
    
    /**
     * 视频播放源地址
     */
    private TextView sourceUrlView;

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.top_inwindow);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.top_outwindow);
        
        videoNameView = (TextView) findViewById(R.id.textview_videoname);
        videoSizeView = (TextView) findViewById(R.id.textview_videosize);
        if(videoNameView == null || videoSizeView == null) {
            throw new InflateException("do you miss a child ?");
        }
        sourceUrlView = (TextView) findViewById(R.id.textview_source);
    }
    
    public void setVisibility(int visibility)
    {
        // The hide animation plays only if the bar is currently on screen and is being hidden. It
        // starts before visibility changes.
        if (isShown())
        {
            if (visibility == View.GONE || visibility == View.INVISIBLE)
            {
                startAnimation(hideAnimation);
            }
        }

        super.setVisibility(visibility);

        if (visibility == View.VISIBLE)
        {
            // The show animation plays on every VISIBLE call, even if the bar was already visible.
            startAnimation(showAnimation);
        }
    }
    
    public final void setVideoName(String name) {
        videoNameView.setText(name);
    }

    public final void setVideoSize(String videoSize) {
        videoSizeView.setText(videoSize);
    }
    
    public final void setSourceUrl(String item) {
        // A null address is ignored, leaving the previous text.
        if(item != null) {
            sourceUrlView.setText(getResources().getString(R.string.source_url, item));
        }
    }
    
    public final void setSourceListener(final VideoPlayerController.SourceLinkListener l) {
        sourceUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so callers must pass a non-null
                // one.
                l.onSourceLinkClick();
            }
        });
    }
}
