/*
 * Wires ZonePlayActivity's view fields by finding each one in the source view by resource id, and
 * attaches a check listener to the loop-mode button. unbind leaves the fields set.
 */
package com.alvilin.dramevo.zoneplay;

import com.alvilin.livevideo.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;

import com.alvilin.dramevo.widget.RecordFocusListView;
import com.alvilin.dramevo.widget.ZoneLabelListView;
import com.alvilin.common.widget.LoadingView;

public class ZonePlayActivity_ViewBinding implements Unbinder {
    /**
     * Must run on the UI thread. Each lookup throws if the view is missing or has the wrong type,
     * so the layout must contain every listed id.
     */
    @UiThread
    public ZonePlayActivity_ViewBinding(final ZonePlayActivity target, View source) {
        target.mListViewOut = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.list_view_relativeLayout, "field 'mListViewOut'", RelativeLayout.class);
        target.mListView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", RecordFocusListView.class);
        target.mIconView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIconView'", ImageView.class);
        target.mNameView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.name, "field 'mNameView'", TextView.class);
        target.mTitleView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
        target.mLoadingView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoadingView'", LoadingView.class);
        target.mLabelList = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.label_list, "field 'mLabelList'", ZoneLabelListView.class);
        target.mSubBtn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.control_sub_btn, "field 'mSubBtn'", ToggleButton.class);
        target.mBackgroundView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.zone_background, "field 'mBackgroundView'", ImageView.class);
        ((CompoundButton) butterknife.internal.Utils.findRequiredView(source, R.id.cycle_mode_button, "method 'onLoopClick'")).setOnCheckedChangeListener(new LoopCheckedListener(this, target));
    }

    /**
     * Does not null out the bound fields or detach the loop listener.
     */
    @Override
    @CallSuper
    public void unbind() {

    }
}
