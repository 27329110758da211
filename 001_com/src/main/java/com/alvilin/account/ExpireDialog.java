/*
 * Builds the login-expired dialog from its layout. Three tip views receive the expiry notices,
 * with the day counts in the first two shown in bold, and the confirm button gets initial focus.
 * AccountUtils.showExpireDialog creates the dialog and attaches both button listeners.
 */
package com.alvilin.account;

import com.alvilin.livevideo.R;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alvilin.livevideo.widget.ExpireTipView;

public class ExpireDialog extends Dialog {

	private Button mPositiveButton;
	private Button mNegativeButton;

	public ExpireDialog(Context context) {
		super(context, R.style.dialog_theme);
		init();
	}

	private void init() {
		View contentView = View.inflate(getContext(), R.layout.expire_window_layout, null);
		setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		String msg = "由于帐号保护机制，微信登录有效时间为 30 天";
		// The span covers characters 19 and 20 (the end index is exclusive), which hold the 30 in
		// this text. If the message changes, these indices must move with it.
		CharSequence title = BoldDesignateMsg(msg, 19, 21);
		ExpireTipView tipWx=(ExpireTipView)contentView.findViewById(R.id.expire_tip0);
		tipWx.setExpireNoticeMsg(title);

		msg = "QQ登录有效时间为 90 天";
		// Indices 10 to 12 cover the 90 here.
		title = BoldDesignateMsg(msg, 10, 12);
		ExpireTipView tipQQ=(ExpireTipView)contentView.findViewById(R.id.expire_tip1);
		tipQQ.setExpireNoticeMsg(title);

		ExpireTipView tipCh=(ExpireTipView)contentView.findViewById(R.id.expire_tip2);
		tipCh.setExpireNoticeMsg("账号修改密码或者网络异常也会导致状态失效");

		// The buttons are looked up after setContentView, so they must exist in that layout.
		mPositiveButton = (Button) findViewById(R.id.expire_confirm_btn);
		mNegativeButton = (Button) findViewById(R.id.expire_cancel_btn);
		mPositiveButton.setFocusable(true);
		mPositiveButton.requestFocus();
	}

	private static CharSequence BoldDesignateMsg(String name, int start, int end) {
		final SpannableString sp = new SpannableString(name);
		sp.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return sp;
	}

	public void setOkeyAndCancelListener(android.view.View.OnClickListener confirmListener,
											   android.view.View.OnClickListener cancelListener) {
		// A null listener leaves that button's current listener in place.
		if (confirmListener != null) {
			mPositiveButton.setOnClickListener(confirmListener);
		}
		if (cancelListener != null) {
			mNegativeButton.setOnClickListener(cancelListener);
		}
	}
}
