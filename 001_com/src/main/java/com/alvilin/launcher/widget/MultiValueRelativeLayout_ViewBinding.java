/*
 * ButterKnife binding for MultiValueRelativeLayout. It fills the title and value text views and
 * both arrow buttons from the source view by id, and it gives each arrow a click listener built
 * from this binding and the target. Missing ids or wrong view types throw at bind time, with the
 * field named in the message. The performClick calls in the layout's key handling run these
 * listeners.
 */
package com.alvilin.launcher.widget;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.base.R;
import com.alvilin.ui.widget.ScaleButton;
import com.alvilin.ui.widget.ScaleTextView;

public class MultiValueRelativeLayout_ViewBinding implements Unbinder {
    @UiThread
    public MultiValueRelativeLayout_ViewBinding(final MultiValueRelativeLayout target, View source) {
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", ScaleTextView.class);
        target.mValue = Utils.findRequiredViewAsType(source, R.id.value, "field 'mValue'", ScaleTextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.right_arrow_btn, "field 'mRightArrowBtn' and method 'onRightArrowBtnPressed'");
        target.mRightArrowBtn = Utils.castView(view, R.id.right_arrow_btn, "field 'mRightArrowBtn'", ScaleButton.class);
        view.setOnClickListener(new RightArrowClickListener(this,target));
        view = Utils.findRequiredView(source, R.id.left_arrow_btn, "field 'mLeftArrowBtn' and method 'onLeftArrowBtnPressed'");
        target.mLeftArrowBtn = Utils.castView(view, R.id.left_arrow_btn, "field 'mLeftArrowBtn'", ScaleButton.class);
        view.setOnClickListener(new LeftArrowClickListener(this,target));
    }

    @Override
    public void unbind() {
    }
}
