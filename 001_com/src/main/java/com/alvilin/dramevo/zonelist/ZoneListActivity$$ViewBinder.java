package com.alvilin.dramevo.zonelist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;

import com.alvilin.dramevo.widget.ZoneLabelsLayout;
import com.alvilin.dramevo.widget.ZoneScrollView;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.SlideGridView;

/**
 * Binds each field of the activity to its view by id. The fields have package access so this
 * class, in the same package, can assign them directly.
 */
public class ZoneListActivity$$ViewBinder<T extends ZoneListActivity> implements butterknife.internal.b {

  @Override
  public final Unbinder a(butterknife.internal.a finder, Object target, Object source) {
    ZoneListActivity activity = (ZoneListActivity) target;
    InnerUnbinder<ZoneListActivity> unbinder = new InnerUnbinder<>(activity);
    // Each lookup passes the field name along with the id. Each cast must match the view type in
    // the layout, or a ClassCastException is thrown.
    activity.mZoneIconView = (ImageView) butterknife.internal.a.a((View) finder.a(source, R.id.zone_icon,
        "field 'mZoneIconView'"));
    activity.mZoneNameView = (TextView) butterknife.internal.a.a((View) finder.a(source, R.id.zone_name,
        "field 'mZoneNameView'"));
    activity.mLabelsLayout = (ZoneLabelsLayout) butterknife.internal.a.a((View) finder.a(source, R.id.zone_list_left,
        "field 'mLabelsLayout'"));
    activity.mLabelScrollView = (ZoneScrollView) butterknife.internal.a.a((View) finder.a(source, R.id.zone_scrollview,
        "field 'mLabelScrollView'"));
    activity.mEpisodesList = (SlideGridView) butterknife.internal.a.a((View) finder.a(source, R.id.zone_list,
        "field 'mEpisodesList'"));
    activity.mLoadingView = (LoadingView) butterknife.internal.a.a((View) finder.a(source, R.id.loading_view,
        "field 'mLoadingView'"));
    activity.mSubscribeBtn = (ToggleButton) butterknife.internal.a.a((View) finder.a(source, R.id.btn_fav,
        "field 'mSubscribeBtn'"));
    activity.mEmptyResult = (TextView) butterknife.internal.a.a((View) finder.a(source, R.id.empty_result,
        "field 'mEmptyResult'"));
    activity.mTopInfo = (TextView) butterknife.internal.a.a((View) finder.a(source, R.id.other_info,
        "field 'mTopInfo'"));
    return unbinder;
  }

  /**
   * Holds a reference to the bound activity.
   */
  protected static final class InnerUnbinder<T extends ZoneListActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }
  }
}
