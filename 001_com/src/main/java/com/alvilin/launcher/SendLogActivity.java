/*
 * Drives a single button through a log capture and upload flow backed by the bound backend
 * service. refreshView records a numeric state and updates the button text, its loading tail, the
 * prompt and the button's focusability. onClick reads that same state to choose between starting a
 * logcat capture and sending it. A SendLogCallback built with this activity is registered when the
 * backend service binds and unregistered when it unbinds. onCreate wires the views and the model
 * label before requesting the bind.
 */
package com.alvilin.launcher;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvilin.backend.CatchLogcatCallback;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.widget.LoadText;
import com.alvilin.ui.widget.ScaleTextView;

public class SendLogActivity extends AlvilinActivity implements View.OnClickListener {

    private static final String TAG = "SendLogActivity";
    /**
     * Starts at 1, a state whose click starts a logcat capture; onClick and refreshView both read
     * and share it.
     */
    private int mCurrentState = 1;
    private View mButton;
    private TextView mButtonContent;
    private LoadText mButtonTail;
    TextView mPromptView;
    TextView mUploadTips;
    private ScaleTextView modelTextView;

    private CatchLogcatCallback mCallback = new SendLogCallback(this);

    /**
     * 
     * @param disable true 不可获取焦点 false 可获取焦点
     */
    private void disableButton(boolean disable) {
        // Disabling removes both focus and click handling; enabling also requests focus so the
        // button holds focus again after a busy state.
        if (disable) {
            mButton.setFocusable(false);
            mButton.setClickable(false);
        } else {
            mButton.setFocusable(true);
            mButton.setClickable(true);
            mButton.requestFocus();
        }
    }

    final void refreshView(int state) {
        // The state is saved before the views change, so any later click uses the new state's
        // action.
        mCurrentState = state;

        switch (state) {
            case 1:
                disableButton(false);
                mButtonContent.setText(R.string.detect_check);
                mButtonTail.setText("", false);
                mPromptView.setText("");
                break;
            case 2:
                disableButton(false);
                mButtonContent.setText(R.string.send_head);
                mButtonTail.setText("", false);
                mUploadTips.setVisibility(View.GONE);
                break;
            // States 3 and 4 disable the button, and onClick ignores both. State 3 keeps the
            // current button text, while state 4 switches it to the sending label.
            case 3:
                mPromptView.setText("");
                disableButton(true);
                break;
            case 4:
                mButtonContent.setText(R.string.sending_head);
                mButtonTail.setText("", true);
                disableButton(true);
                break;
            case 5: {
                disableButton(false);
                mButtonContent.setText(R.string.detect_check);
                mButtonTail.setText("", false);
                break;
            }
            case 6:
                disableButton(false);
                mButtonContent.setText(R.string.detect_check);
                mButtonTail.setText("", false);
                mPromptView.setText(R.string.has_send_head);
                break;
            default:
                break;
        }
    }

    private void registerCallback() {
        try {
            // Registers only when mBackendService is non-null; any exception from the service call
            // is printed and swallowed.
            if (mBackendService != null) {
                mBackendService.registerCatchLogcatCallback(mCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterCallback() {
        try {
            if (mBackendService != null) {
                mBackendService.unregisterCatchLogcatCallback(mCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBindBackendService() {
        registerCallback();
    }

    @Override
    public void onClick(View v) {
        try {
            // States 1, 5 and 6 start a capture and state 2 sends the captured log. With no bound
            // service, nothing happens.
            switch (mCurrentState) {
                case 1:
                case 5:
                case 6:
                    if (mBackendService != null) {
                        mBackendService.startCatchLogcat();
                    }
                    break;
                case 2:
                    if (mBackendService != null) {
                        mBackendService.sendLogcat();
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_log);
        mPromptView = (TextView) findViewById(R.id.prompt);
        mButton = findViewById(R.id.button_lay);
        mButtonContent = (TextView) findViewById(R.id.button_content);
        mButtonTail = (LoadText) findViewById(R.id.button_tail);
        mUploadTips = (TextView) findViewById(R.id.upload_tips);
        modelTextView = (ScaleTextView) findViewById(R.id.device_model);
        mButton.setOnClickListener(this);
        // The label is a fixed prefix plus Build.MODEL, an underscore and Build.VERSION.RELEASE,
        // wrapped in parentheses.
        modelTextView.setText("(\u8bbe\u5907\u578b\u53f7\uff1a" + Build.MODEL + "_" + Build.VERSION.RELEASE + ")");

        // The log callback is registered in onBindBackendService, not here.
        bindBackendService();
    }

    @Override
    protected void onUnbindBackendService() {
        unregisterCallback();
    }

}
