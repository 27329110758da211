/*
 * Binds six views of a ZoneCollectionActivity to its fields by resource id and returns an unbinder
 * that clears those same fields. Each id's result from finder.a, tagged with the field name, goes
 * through Finder.a and is cast to the field's declared type, so a view of another type throws
 * ClassCastException. The unbinder is created before any lookup and holds the target until unbind
 * runs.
 */
package com.alvilin.dramevo.zonecollection;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alvilin.dramevo.widget.ZoneLabelsLayout;
import com.alvilin.dramevo.widget.ZoneScorllView;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.SlideGridView;

public class ZoneCollectionActivity$$ViewBinder<T extends ZoneCollectionActivity> implements ViewBinder<T> {
  @Override
  public final Unbinder bind(Finder finder, T target, Object source) {
    ViewUnbinder<T> unbinder = new ViewUnbinder<>(target);
    View view;
    // Every field assigned in this method is set back to null in unbind, so the two lists must
    // stay in step.
    view = (View) finder.a(source, R.id.zone_icon, "field 'mZoneIconView'");
    target.mZoneIconView = (ImageView) Finder.a(view);
    view = (View) finder.a(source, R.id.zone_name, "field 'mZoneNameView'");
    target.mZoneNameView = (TextView) Finder.a(view);
    view = (View) finder.a(source, R.id.zone_list_left, "field 'mLabelsLayout'");
    target.mLabelsLayout = (ZoneLabelsLayout) Finder.a(view);
    view = (View) finder.a(source, R.id.zone_scrollview, "field 'mLabelScrollView'");
    target.mLabelScrollView = (ZoneScorllView) Finder.a(view);
    view = (View) finder.a(source, R.id.zone_list, "field 'mEpisodesList'");
    target.mEpisodesList = (SlideGridView) Finder.a(view);
    view = (View) finder.a(source, R.id.loading_view, "field 'mLoadingView'");
    target.mLoadingView = (LoadingView) Finder.a(view);
    return unbinder;
  }

  /**
   * Holds the target passed to bind and clears its bound views on unbind.
   */
  protected static final class ViewUnbinder<T extends ZoneCollectionActivity> implements Unbinder {
    /**
     * Not final, so unbind can drop the reference after clearing the fields.
     */
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind call finds target null and returns without touching the activity.
      if (target == null) return;
      target.mZoneIconView = null;
      target.mZoneNameView = null;
      target.mLabelsLayout = null;
      target.mLabelScrollView = null;
      target.mEpisodesList = null;
      target.mLoadingView = null;
      // Dropping the reference stops the unbinder from keeping the activity reachable.
      this.target = null;
    }
  }
}
