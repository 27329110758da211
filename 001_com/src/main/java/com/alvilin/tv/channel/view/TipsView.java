/*
 * Shows a tip layout that hides itself 3000 ms after each request to make it visible, with a
 * Handler running the show and hide steps on the thread that created the view.
 */
package com.alvilin.tv.channel.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.ScaleLayoutParamsLinearLayout;

public class TipsView extends ScaleLayoutParamsLinearLayout {

    public static final String TAG = "TipsView";
    
    private TextView mText = null;

    public TipsView(Context context) {
        super(context);
    }
    
    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        mText = (TextView)findViewById(R.id.text);
        
        if (mText == null) {
            // The layout must contain a child with id text, or inflation fails.
            throw new InflateException("do you miss some widgets in a ChannelLoading?");
        }
    }
    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          switch (msg.what)
          {
            case 0:
                // TipsView.super bypasses the overridden setVisibility, so the handler changes
                // visibility without scheduling more messages.
                TipsView.super.setVisibility(View.VISIBLE);
                break;
            case 4:
                TipsView.super.setVisibility(View.INVISIBLE);
                break;
          }
        }
    };
    
    @Override
    public void setVisibility(int visibility) {
        switch (visibility)
        {
            case View.VISIBLE:
                mHandler.sendEmptyMessage(0);
                // Dropping any pending hide first means each new show restarts the 3000 ms
                // countdown.
                mHandler.removeMessages(4);
                mHandler.sendEmptyMessageDelayed(4, 3000);
                break;
            case View.INVISIBLE:
                mHandler.sendEmptyMessage(4);
                break;
        }
        // Any value, GONE included, is also applied at once; GONE schedules nothing, so a hide
        // already pending still fires later.
        super.setVisibility(visibility);
    }
}
