package com.alvilin.dramevo.zonelist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.dramevo.widget.ZoneLabelsLayout;
import com.alvilin.dramevo.widget.ZoneScorllView;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.SlideGridView;

/**
 * Binds each field of the activity to its view by id. The fields have package access so this
 * class, in the same package, can assign them directly.
 */
public class ZoneListActivity_ViewBinding implements Unbinder {
  private ZoneListActivity target;

  public ZoneListActivity_ViewBinding(ZoneListActivity activity, View source) {
    target = activity;
    // Each lookup passes the field name along with the id. Each cast must match the view type in
    // the layout, or a ClassCastException is thrown.
    activity.mZoneIconView = Utils.findRequiredViewAsType(source, R.id.zone_icon,
        "field 'mZoneIconView'", ImageView.class);
    activity.mZoneNameView = Utils.findRequiredViewAsType(source, R.id.zone_name,
        "field 'mZoneNameView'", TextView.class);
    activity.mLabelsLayout = Utils.findRequiredViewAsType(source, R.id.zone_list_left,
        "field 'mLabelsLayout'", ZoneLabelsLayout.class);
    activity.mLabelScrollView = Utils.findRequiredViewAsType(source, R.id.zone_scrollview,
        "field 'mLabelScrollView'", ZoneScorllView.class);
    activity.mEpisodesList = Utils.findRequiredViewAsType(source, R.id.zone_list,
        "field 'mEpisodesList'", SlideGridView.class);
    activity.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view,
        "field 'mLoadingView'", LoadingView.class);
    activity.mSubscribeBtn = Utils.findRequiredViewAsType(source, R.id.btn_fav,
        "field 'mSubscribeBtn'", ToggleButton.class);
    activity.mEmptyResult = Utils.findRequiredViewAsType(source, R.id.empty_result,
        "field 'mEmptyResult'", TextView.class);
    activity.mTopInfo = Utils.findRequiredViewAsType(source, R.id.other_info,
        "field 'mTopInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    target = null;
  }
}
