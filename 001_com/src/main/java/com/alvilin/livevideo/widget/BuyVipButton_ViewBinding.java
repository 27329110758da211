/*
 * Generated ButterKnife binding that fills BuyVipButton's title and notice fields from the
 * inflated views; binding fails when a view is missing or of another type, and unbind does
 * nothing.
 */
package com.alvilin.livevideo.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.livevideo.R;

public class BuyVipButton_ViewBinding implements Unbinder {

    @UiThread
    public BuyVipButton_ViewBinding(BuyVipButton target, View source) {
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
        target.mNoticeView = Utils.findRequiredViewAsType(source, R.id.notice, "field 'mNoticeView'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
