/*
 * Binds five view fields of a ProgramInfoScrollView to children of a source, keyed by resource
 * ids. It returns an unbinder that later clears those fields. The unbinder is created before any
 * field is assigned, and unbind nulls each field before dropping its own reference to the view.
 */
package com.alvilin.livevideo.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.a_2;
import butterknife.internal.b;

import com.alvilin.livevideo.R;

public class ProgramInfoScrollView$$ViewBinder<T extends ProgramInfoScrollView> implements b {
  @Override
  public final Unbinder a(a_2 finder, Object target, Object source) {
    // The target is cast straight to ProgramInfoScrollView, so any other object fails here with
    // ClassCastException.
    ProgramInfoScrollView view = (ProgramInfoScrollView) target;
    ViewUnbinder<ProgramInfoScrollView> unbinder = new ViewUnbinder<>(view);
    view.mContainer = (LinearLayout) a_2.a((View) finder.a(source, R.id.container, "field 'mContainer'"));
    view.mEpisodeSelector = (EpisodeSelectorView) a_2.a((View) finder.a(source, R.id.episode_selector, "field 'mEpisodeSelector'"));
    view.mRecommendContainer = (FrameLayout) a_2.a((View) finder.a(source, R.id.bottom_layout, "field 'mRecommendContainer'"));
    view.mInfoContainer = (RecordFocusRelativeLayout) a_2.a((View) finder.a(source, R.id.info_container, "field 'mInfoContainer'"));
    // mStateView stays a plain View, with no a_2.a call and no narrower cast.
    view.mStateView = (View) finder.a(source, R.id.video_state, "field 'mStateView'");
    return unbinder;
  }

  protected static final class ViewUnbinder<T extends ProgramInfoScrollView> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Call at most once: after the first call target is null, so the field writes below would
      // throw NullPointerException.
      T target = this.target;
      target.mContainer = null;
      target.mEpisodeSelector = null;
      target.mRecommendContainer = null;
      target.mInfoContainer = null;
      target.mStateView = null;
      this.target = null;
    }

  }
}
