/*
 * A confirm/cancel dialog built from a fixed layout, with setters for the title, button texts,
 * listeners and content background. The layout is inflated and its views are found in the
 * constructor, so every setter works right after construction; the OK button starts with focus.
 */
package com.alvilin.launcher.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvilin.base.R;

public class LogoutDialog extends Dialog {
    private Button mOkeyButton;
    private Button mCancelButton;
    private View mContentView;
    private TextView mTitleView;

    public LogoutDialog(Context context) {
        super(context, R.style.__sdk_in_customDialog);
        init();
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.sdk_in_dialog_cancel_ok_button, null);
        // Wrap-content in both directions, so the dialog takes the size of its inflated content.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        mOkeyButton = (Button) findViewById(R.id.ok_button);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mContentView = findViewById(R.id.content);
        mTitleView = (TextView) findViewById(R.id.title);

        mOkeyButton.setFocusable(true);
        mOkeyButton.requestFocus();
    }

    public void setBackgroundColor(int color) {
        mContentView.setBackgroundColor(color);
    }

    public void setOkeyAndCancelButtonTitle(String okText, String cancelText) {
        mOkeyButton.setText(okText);
        mCancelButton.setText(cancelText);
    }

    /**
     * A null listener is skipped and leaves that button's existing listener in place, so one
     * button can be wired without touching the other.
     */
    public void setOkeyAndCancelListener(View.OnClickListener okeyListener, View.OnClickListener cancelListener) {
        if (okeyListener != null) {
            mOkeyButton.setOnClickListener(okeyListener);
        }
        if (cancelListener != null) {
            mCancelButton.setOnClickListener(cancelListener);
        }
    }

    /**
     * For a String argument, Java picks this overload over Dialog.setTitle(CharSequence), so it
     * fills the layout's title view rather than the window title.
     */
    public void setTitle(String title) {
        mTitleView.setText(title);
    }
}
