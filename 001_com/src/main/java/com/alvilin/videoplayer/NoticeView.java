/*
 * Shows a one-line notice in the text_notice child and hides the whole view 1.5 s later. Each new
 * notice cancels the pending hide and starts the delay again, so a notice always stays up for 1.5
 * s after the most recent call.
 */
package com.alvilin.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.livevideo.R;

/**
 * 播放器的提示信息控件。
 */
public class NoticeView extends ScaleLayoutParamsLinearLayout {
	
	private TextView noticeText;
	
	public NoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
    }


	@Override
    protected void onFinishInflate() {
	    super.onFinishInflate();
	    // The child must exist in the inflated layout, because display() writes to it without a
	    // null check.
	    noticeText = (TextView) findViewById(R.id.text_notice);
	    if(noticeText == null) {
	        throw new InflateException("do you miss a child ?");
	    }
    }
	
	/**
	 * 通过 resource id 显示提示信息。
	 * 提示将会在 1.5s 之后消失。
	 */
	public final void showResource(int resId) {
	    String str = getContext().getString(resId);
	    display(str);
	}
	
	public final void showMessage(String message) {
	    display(message);
	}
	
	private void display(String text) {
        noticeText.setText(text);
        setVisibility(View.VISIBLE);
        // Dropping the earlier hide message stops an older notice's timer from hiding a newer one
        // early.
        hideHandler.removeMessages(MSG_HIDE_MESSAGE);
        if(noticeText.getVisibility() == View.VISIBLE && 1500l >= 0) {
            hideHandler.sendEmptyMessageDelayed(MSG_HIDE_MESSAGE, 1500l);
        }
	}

	
	/**
	 * 用于隐藏提示信息。
	 */
	private Handler hideHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_HIDE_MESSAGE:
				NoticeView.this.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			
		}
		
	};
	
	private static final int MSG_HIDE_MESSAGE = 0X200;

}
