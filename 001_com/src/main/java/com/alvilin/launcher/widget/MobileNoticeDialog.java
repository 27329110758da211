/*
 * Shows a translucent, title-less dialog with a title, an info line and an OK button. Its width
 * comes from a dimension resource scaled by ViewScaler, and its height wraps the content. The
 * setters apply fixed string resources, and the caller supplies the OK behaviour through
 * setOkClickListener.
 */
package com.alvilin.launcher.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvilin.ui.ViewScaler;
import com.alvilin.livevideo.R;

public final class MobileNoticeDialog extends Dialog {
    
    private TextView titleText, infoText;
    private Button okButton;

    public MobileNoticeDialog(Context context) {
        super(context, R.style.TranslucentNoTitle);
        // getDimension returns pixels as a float, and the cast truncates them before scaling.
        int width = ViewScaler.scaleWidth((int) getContext().getResources().getDimension(R.dimen.mobile_dialog_width));
        setContentView(View.inflate(getContext(), R.layout.mobile_dialog_layout, null),
                new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleText = (TextView) findViewById(R.id.title);
        infoText = (TextView) findViewById(R.id.info);
        okButton = (Button) findViewById(R.id.okey_button);
        okButton.setFocusable(true);
        okButton.setFocusableInTouchMode(true);
        okButton.requestFocus();
        okButton.requestFocusFromTouch();
        // Because the dialog cannot be cancelled with the back key, it closes only through code,
        // for example in the OK listener. No listener is attached by default.
        setCancelable(false);
    }

    /**
     * Like the other setters, this takes no argument. Until it is called, the view shows whatever
     * text the layout defines.
     */
    public final void setTitleText() {
        titleText.setText(R.string.mobile_notice_title);
    }

    public final void setInfoText() {
        infoText.setText(R.string.mobile_notice_info);
    }

    public final void setOkButtonText() {
        okButton.setText(R.string.mobile_notice_ok_button);
    }

    public final void setOkClickListener(View.OnClickListener l) {
        // A null listener is ignored, so any previously set listener stays in place.
        if (l != null) {
            okButton.setOnClickListener(l);
        }
    }

}
