/*
 * Assigns RecommendSetView's title and recycler view from the inflated source by id. ButterKnife's
 * required-view lookup fails when either view is missing or has the wrong type. unbind releases
 * nothing.
 */
package com.alvilin.livevideo.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.base.R;

public class RecommendSetView_ViewBinding implements Unbinder {

    @UiThread
    public RecommendSetView_ViewBinding(RecommendSetView target, View source) {
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'",
                TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.dynamic_zixuanshang, "field 'mRecyclerView'",
                LeanbackFocusRecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
