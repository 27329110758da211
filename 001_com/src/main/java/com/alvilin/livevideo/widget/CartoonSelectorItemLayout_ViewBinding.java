/*
 * Generated ButterKnife binding for CartoonSelectorItemLayout that fills poster, anim and title
 * from the inflated views, failing when one is absent or of another type. The title id comes from
 * the base module's R class, and unbind leaves the fields set.
 */
package com.alvilin.livevideo.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.newprogramlist.widget.MyGradientTextView;

public class CartoonSelectorItemLayout_ViewBinding implements Unbinder {

    @UiThread
    public CartoonSelectorItemLayout_ViewBinding(CartoonSelectorItemLayout target, View source) {
        target.mPoster = Utils.findRequiredView(source, R.id.poster, "field 'mPoster'");
        target.anim = Utils.findRequiredViewAsType(source, R.id.anim, "field 'anim'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, com.alvilin.base.R.id.title, "field 'title'", MyGradientTextView.class);
    }

    @Override
    public void unbind() {
    }
}
