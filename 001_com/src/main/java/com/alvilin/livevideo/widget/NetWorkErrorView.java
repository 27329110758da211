/*
 * Full-screen network error panel with one OK button: show() makes it visible and moves focus to
 * the button, clicks go to the listener passed to setClickListener, and Back key events are
 * swallowed.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Button;

import com.alvilin.livevideo.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

public class NetWorkErrorView extends ScaleLayoutParamsLinearLayout {
    private Button mOkButton;

    public NetWorkErrorView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public NetWorkErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetWorkErrorView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mOkButton = (Button) findViewById(R.id.ok_btn);
    }

    /**
     * Needs inflation first, since mOkButton is only found in onFinishInflate.
     */
    public void setClickListener(OnClickListener listener) {
        mOkButton.setOnClickListener(listener);
    }

    public void show() {
        setVisibility(VISIBLE);
        mOkButton.requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back events, both down and up, are reported as handled here, so neither the focused
        // button nor the host's default Back handling sees them.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
