/*
 * Shows a reminder dialog with a title text and an icon, whose size comes from two dimension
 * resources scaled by ScaleUtil. Key events are ignored until unblockKeys is called. After that,
 * any key press dismisses the dialog. Callers can also dim the window behind it, set the text and
 * icon, or switch to the operation icon.
 */
package com.alvilin.weixin.weixinphoto.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.base.util.LogUtil;
import app.display.scale.ScaleUtil;
import com.alvilin.livevideo.R;

public final class OperationReminderDialog extends Dialog {
	/**
	 * Starts true, so key input is ignored from the moment the dialog is built.
	 */
	private boolean mKeysBlocked = true;
	private TextView mTitleView;
	private ImageView mIconView;

	public OperationReminderDialog(Context context, int widthRes, int heightRes) {
		super(context, R.style.TranslucentNoTitle);
		setContentView(View.inflate(getContext(), R.layout.layout_weixin_reminder_view, null));
		mTitleView = (TextView) findViewById(R.id.reminder_title);
		mIconView = (ImageView) findViewById(R.id.reminder_icon);
		// The dimension is truncated to whole pixels before scaling, and the result replaces the
		// icon's layout width.
		int width = ScaleUtil.scale((int) getContext().getResources().getDimension(widthRes));
		int height = ScaleUtil.scale((int) getContext().getResources().getDimension(heightRes));
		ViewGroup.LayoutParams layoutParams = mIconView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		mIconView.setLayoutParams(layoutParams);
	}

	public final void setDimBehind() {
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// Values run from 0 (no dimming) to 1 (black), so 0.75 darkens most of what lies behind.
		attributes.dimAmount = 0.75F;
		getWindow().setAttributes(attributes);
		getWindow().addFlags(2);
	}

	public final void setContent(int textRes, int iconRes) {
		if (mTitleView != null) {
			mTitleView.setText(textRes);
		}
		if (mIconView != null) {
			mIconView.setImageResource(iconRes);
		}
	}

	public final void showOperationIcon() {
		if (mIconView != null) {
			mIconView.setImageResource(R.drawable.icon_weixin_operation_reminder);
		}
	}

	public final void unblockKeys() {
		mKeysBlocked = false;
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// While keys are blocked, returning false stops onKeyDown from running, so even the back
		// key cannot close the dialog.
		return mKeysBlocked ? false : super.dispatchKeyEvent(event);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.i("Dialog", "onKeyDown...." + keyCode);
		// Any key closes the dialog once keys are no longer blocked
		if (!mKeysBlocked) {
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}
}
