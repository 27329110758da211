/*
 * Text banner that shows a message, from a string resource or plain text, and hides itself 1.5
 * seconds later through a handler message. Each new message cancels the pending hide, so the timer
 * restarts from the latest call.
 */
package com.alvilin.videoplayer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.livevideo.R;

public class NoticeView extends LinearLayout {
    
    private TextView noticeText;
    
    /**
     * Created with the view, on the looper of the constructing thread; message 512 is the delayed
     * hide.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 512:
                    setVisibility(View.GONE);
                    break;
                    
                default:
                    break;
            }
        }
    }; 
    
    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    protected void onFinishInflate() {
        super.onFinishInflate();
        noticeText = (TextView) findViewById(R.id.text_notice);
        if (noticeText == null) {
            throw new InflateException("do you miss a child ?");
        }
    }
    
    public final void showNotice(int resId) {
        displayText(getContext().getString(resId));
    }
    
    public final void showNoticeText(String noticeTxt) {
        displayText(noticeTxt);
    }
    
    private void displayText(String text) {
        noticeText.setText(text);
        setVisibility(View.VISIBLE);
        
        // Clearing the old hide first keeps an earlier message's timer from hiding the new text
        // early.
        handler.removeMessages(512);
        int visible = noticeText.getVisibility();
        int duration = 1500;
        // The hide is scheduled only when the text child itself is visible; otherwise the banner
        // stays up until a later call.
        if (visible == View.VISIBLE && duration >= 0) {
            handler.sendEmptyMessageDelayed(512, duration);
        }
    }
}
