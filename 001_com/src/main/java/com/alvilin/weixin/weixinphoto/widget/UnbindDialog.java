/*
 * Shows a fixed-size dialog with a title, a message and confirm and cancel buttons. Its text is
 * then switched through the steps of an unbind: the content is set, then a progress message is
 * shown, then a success or failure message.
 */
package com.alvilin.weixin.weixinphoto.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvilin.base.R;

import app.display.scale.ScaleUtil;

public class UnbindDialog extends Dialog {
	public static final int MAX_NICKNAME_LENGHT = 8;
	private TextView mTitle;
	private TextView mInfo;
	private TextView mOkeyButton;
	private TextView mCancelButton;
	
	public UnbindDialog(Context context) {
		super(context, 2131689763);
		init();
	}
	
	private void init() {
		// Both sizes come from dimension resources passed through ScaleUtil and are applied as the
		// layout params of the inflated content.
		int width = ScaleUtil.scaleWidth((int)getContext().getResources().getDimension(2131166161));
		int height = ScaleUtil.scaleHeight((int)getContext().getResources().getDimension(2131166158));
		setContentView(View.inflate(getContext(), R.layout.layout_weixin_unbind_dialog, null), 
				new ViewGroup.LayoutParams(width, height));
		
		mTitle = (TextView)findViewById(R.id.title);
		mInfo = (TextView)findViewById(R.id.info);
		mOkeyButton = (Button)findViewById(R.id.unbind_button);
		mCancelButton = (Button)findViewById(R.id.cancel_button);
	}
	
	public void setContent(String title, String content) {
		mTitle.setText(title);
		mInfo.setText(content);
		// Focus goes to the cancel button, so cancel is the focused choice whenever new content is
		// shown.
		mCancelButton.requestFocus();
	}
	
	public void setOKeyListener(View.OnClickListener listener) {
		// A null listener is ignored, so any listener set earlier stays in place.
		if(listener != null) {
			mOkeyButton.setOnClickListener(listener);
		}
	}
	
	public void setCancelListener(View.OnClickListener listener) {
		if(listener != null) {
			mCancelButton.setOnClickListener(listener);
		}
	}

	public void setUnbindingState() {
		mInfo.setText(2131625005);
	}
	
	public void setUnbindSuccess(boolean isSuccess) {
		// On failure the title is replaced as well, while on success only the message changes.
		if (isSuccess) {
			mInfo.setText(2131625004);
		} else {
			mTitle.setText(2131625002);
			mInfo.setText(2131625003);
		}
	}
	
}
