/*
 * Switches the activity's privacy text colour as focus changes, whichever view v is: base_write
 * while focused, greyish_brown_two otherwise.
 */
package com.alvilin.launcher;

import android.view.View;

class PrivacyFocusListener implements View.OnFocusChangeListener {
    final VipWebViewActivity activity;
    PrivacyFocusListener(VipWebViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        final int color = hasFocus ? activity.getResources().getColor(R.color.base_write)
                : activity.getResources().getColor(R.color.greyish_brown_two);
        activity.mPrivacyTextView.setTextColor(color);
    }
}
