/*
 * Modal privacy-consent dialog with confirm, cancel and detail buttons that forwards each click to
 * the DialogListener given at construction. Touching outside does not close it. Confirm and cancel
 * dismiss the dialog before notifying the listener. Detail leaves it open.
 */
package com.alvilin.launcher.privacy;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alvilin.base.R;

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    private DialogListener listener;
    private Button mOkeyButton;
    private Button mCancelButton;
    private Button mDetailButton;

    public PrivacyDialog(Context context, DialogListener dialogListener) {
        super(context, R.style.dialog);
        listener = dialogListener;
        init();
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new FiveChildClickListener(this));
    }

    private void init() {
        setContentView(View.inflate(getContext(), R.layout.alvilin_launcher_click_dialog, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mOkeyButton = (Button) findViewById(R.id.okey);
        mCancelButton = (Button) findViewById(R.id.cancel);
        mDetailButton = (Button) findViewById(R.id.detail);
        // Confirm gets initial focus, so D-pad navigation starts there.
        mOkeyButton.setFocusable(true);
        mOkeyButton.requestFocus();
        mOkeyButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mDetailButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With no listener, clicks do nothing, and none of the buttons dismisses the dialog.
        if (listener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.okey:
                dismiss();
                listener.onConfirm();
                break;
            case R.id.cancel:
                dismiss();
                listener.onCancel();
                break;
            case R.id.detail:
                listener.onDetail();
                break;
        }
    }

    public interface DialogListener {
        void onConfirm();
        void onCancel();
        void onDetail();
    }
}
