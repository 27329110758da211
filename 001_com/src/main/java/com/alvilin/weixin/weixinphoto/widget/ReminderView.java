/*
 * A relative layout that shows tip text and an icon on request. show brings it to the front, makes
 * it visible and posts a ReminderHideRunnable to run after duration milliseconds.
 */
package com.alvilin.weixin.weixinphoto.widget;

import com.alvilin.livevideo.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class ReminderView extends ScaleLayoutParamsRelativeLayout {
    
    private TextView mTitleView;
    private ImageView mIconView;
    /**
     * Delay in milliseconds before the hide runnable runs.
     */
    private int duration = 1000;
    
    private ReminderView(Context context) {
        super(context);
    }
    
    public ReminderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleView = (TextView) findViewById(R.id.tip);
        mIconView = (ImageView) findViewById(R.id.icon);
    }

    /**
     * The view must be attached, since View.getHandler returns null otherwise. Each call posts
     * another hide runnable, and earlier ones stay queued.
     */
    public void show(Context context, int tip, int image) {
        bringToFront();
        if (mTitleView != null) {
            mTitleView.setText(tip);
        }
        if (mIconView != null) {
            mIconView.setImageResource(image);
        }
        setVisibility(View.VISIBLE);
        getHandler().postDelayed(new ReminderHideRunnable(this), duration);
    }
    
}
