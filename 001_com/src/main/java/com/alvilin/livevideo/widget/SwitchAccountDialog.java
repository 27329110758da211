/*
 * Shows a dialog with OK and cancel buttons, sized to its content and with cancel focused first,
 * so a confirm button is not the default.
 */
package com.alvilin.livevideo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alvilin.livevideo.R;

public class SwitchAccountDialog extends Dialog {
    private Button mCancelButton;
    private Button mOkeyButton;

    public SwitchAccountDialog(Context context) {
        super(context, R.style.Theme_dialog);
        init();
    }

    private void init() {
        View v = View.inflate(getContext(), R.layout.switch_account_dialog, null);
        setContentView(v,new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        
        mOkeyButton = (Button) findViewById(R.id.button_okey);
        mCancelButton = (Button) findViewById(R.id.button_cancel);
        mCancelButton.setFocusable(true);
        // Focus is requested once the buttons are found, making cancel the button a stray confirm
        // key would press.
        mCancelButton.requestFocus();
        
    }

    public void setOkeyAndCancelListener (android.view.View.OnClickListener okeyListener,
            android.view.View.OnClickListener cancelListener) {
        // A null argument leaves that button's current listener in place instead of clearing it.
        if(okeyListener != null){
            mOkeyButton.setOnClickListener(okeyListener);
        }
        if(cancelListener != null) {
            mCancelButton.setOnClickListener(cancelListener);
        }
    }
    
}
