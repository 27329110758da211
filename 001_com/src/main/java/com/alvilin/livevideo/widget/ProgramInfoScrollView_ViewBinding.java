package com.alvilin.livevideo.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Looks up each bound view by numeric resource id and assigns it into the target's fields.
 */
public class ProgramInfoScrollView_ViewBinding implements Unbinder {
  @UiThread
  public ProgramInfoScrollView_ViewBinding(ProgramInfoScrollView target, View source) {
    // findRequiredViewAsType throws if the id is missing from source or the view has another type.
    target.mContainer = Utils.findRequiredViewAsType(source, 2131361967, "field 'mContainer'", LinearLayout.class);
    target.mEpisodeSelector = Utils.findRequiredViewAsType(source, 2131362049, "field 'mEpisodeSelector'", EpisodeSelectorView.class);
    target.mEpisodeSelectorView = Utils.findRequiredViewAsType(source, 2131362050, "field 'mEpisodeSelectorView'", EpisodeTrailerSelectorView.class);
    target.mRecommendContainer = Utils.findRequiredViewAsType(source, 2131361900, "field 'mRecommendContainer'", FrameLayout.class);
    target.mInfoContainer = Utils.findRequiredViewAsType(source, 2131362220, "field 'mInfoContainer'", RecordFocusRelativeLayout.class);
    target.mStateView = Utils.findRequiredView(source, 2131362758, "field 'mStateView'");
    target.mTopBarContainer = Utils.findRequiredViewAsType(source, 2131362468, "field 'mTopBarContainer'", RelativeLayout.class);
  }

  /**
   * Leaves the target's fields set. Nothing is released here.
   */
  @Override
  @CallSuper
  public void unbind() {
  }
}
