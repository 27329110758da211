package com.alvilin.launcher.widget;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * The left arrow bound by MultiValueRelativeLayout_ViewBinding: a click goes to onLeftArrowBtnPressed.
 */
class LeftArrowClickListener extends DebouncingOnClickListener {
    final MultiValueRelativeLayout target;

    LeftArrowClickListener(MultiValueRelativeLayout_ViewBinding binding, MultiValueRelativeLayout target) {
        this.target = target;
    }

    @Override
    public void doClick(View p0) {
        target.onLeftArrowBtnPressed();
    }
}
