package com.alvilin.launcher.widget;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * The right arrow bound by MultiValueRelativeLayout_ViewBinding: a click goes to onRightArrowBtnPressed.
 */
class RightArrowClickListener extends DebouncingOnClickListener {
    final MultiValueRelativeLayout target;

    RightArrowClickListener(MultiValueRelativeLayout_ViewBinding binding, MultiValueRelativeLayout target) {
        this.target = target;
    }

    @Override
    public void doClick(View p0) {
        target.onRightArrowBtnPressed();
    }
}
