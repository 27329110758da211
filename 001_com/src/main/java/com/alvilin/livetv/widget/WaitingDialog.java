/*
 * Shows a dialog with a title, a progress bar and a cancel button. show() starts progress by
 * sending MSG_UPDATE_PROGRESS to a WaitingDialogHandler, and dismiss() removes pending messages of
 * that id. Calling initData before show sets the title, the listener and the per-step delay.
 */
package com.alvilin.livetv.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.base.R;

public class WaitingDialog extends Dialog implements View.OnClickListener {

	private static final int MSG_UPDATE_PROGRESS = 1;

	private static final int PROGRESS_EVERY_INCREMENT = 1;
	/**
	 * These fields are package-private, so other classes in this package can reach them.
	 */
	int mMsgDelayTime;
	Handler mHandler = new WaitingDialogHandler(this);
	private TextView mTitle;
	ProgressBar mProgress;
	private Button mCancel;
	OnWaitingEndListener mOnWaitingEndListener;

	public WaitingDialog(Context context) {
		super(context, R.style.TranslucentNoTitle);
		setContentView(R.layout.clear_custom_channel_dialog);
		initView();
	}
	
	@Override
	public void dismiss() {
		try {
			super.dismiss();
			// Runs only if super.dismiss() returns normally, because an exception jumps straight
			// to the catch.
			mHandler.removeMessages(MSG_UPDATE_PROGRESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.text);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mCancel = (Button) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
	}

	public void initData(String title, int waitingTime,
			OnWaitingEndListener listener) {
		mTitle.setText(title);
		// Integer division: a waitingTime of 5000 with a max of 100 gives 50. A max of 0 throws
		// ArithmeticException here.
		mMsgDelayTime = waitingTime/mProgress.getMax();
		mOnWaitingEndListener = listener;

		mCancel.requestFocus();
	}

	@Override
	public void onClick(View v) {
		// Dismisses first and then reports cancellation, so the listener sees a closed dialog.
		dismiss();
		if (mOnWaitingEndListener != null) {
			mOnWaitingEndListener.onCancel();
		}
	}

	@Override
	public void show() {
		super.show();
		startProgress();
	}

	public void startProgress() {
		// A bar with no positive max dismisses right away and sends no progress message.
		if (mProgress.getMax() <= 0) {
			dismiss();
			return;
		}
		mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);

	}

	public interface OnWaitingEndListener {
		void onFinished();

		void onCancel();
	}
}
