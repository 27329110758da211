/*
 * Fills the seven @BindView fields of ProgramInfoScrollView from the inflated view tree;
 * ButterKnife.bind(this) in that view's onFinishInflate leads to this constructor.
 */
package com.alvilin.livevideo.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.livevideo.R;

/**
 * Looks up each bound view by resource id and assigns it into the target's fields.
 */
public class ProgramInfoScrollView_ViewBinding implements Unbinder {
  @UiThread
  public ProgramInfoScrollView_ViewBinding(ProgramInfoScrollView target, View source) {
    // Each lookup throws if the id is missing or the view has the wrong type, so a layout lacking
    // one of these views fails at inflation rather than later.
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.program_info_container, "field 'mContainer'", LinearLayout.class);
    target.mEpisodeSelector = Utils.findRequiredViewAsType(source, R.id.program_info_episode_selector, "field 'mEpisodeSelector'", EpisodeSelectorView.class);
    target.mEpisodeSelectorView = Utils.findRequiredViewAsType(source, R.id.program_info_trailer_selector, "field 'mEpisodeSelectorView'", EpisodeTrailerSelectorView.class);
    target.mRecommendContainer = Utils.findRequiredViewAsType(source, R.id.program_info_recommend_container, "field 'mRecommendContainer'", FrameLayout.class);
    target.mInfoContainer = Utils.findRequiredViewAsType(source, R.id.program_info_program_info_container, "field 'mInfoContainer'", RecordFocusRelativeLayout.class);
    target.mStateView = Utils.findRequiredView(source, R.id.program_info_state_view, "field 'mStateView'");
    target.mTopBarContainer = Utils.findRequiredViewAsType(source, R.id.program_info_top_container, "field 'mTopBarContainer'", RelativeLayout.class);
  }

  /**
   * Does nothing, so the bound fields keep their views after unbind.
   */
  @Override
  @CallSuper
  public void unbind() {
  }
}
