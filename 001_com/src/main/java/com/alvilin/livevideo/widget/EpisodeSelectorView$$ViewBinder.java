/*
 * Binds the episode title TextView and the episodes FrameLayout of an EpisodeSelectorView to
 * mTitle and mContainer. It returns a SelectorViewUnbinder that sets both fields back to null.
 * Each field is filled from what finder and a_2 give for its layout id, then cast to the field's
 * type.
 */
package com.alvilin.livevideo.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.a_2;
import butterknife.internal.b;

import com.alvilin.livevideo.R;

public class EpisodeSelectorView$$ViewBinder<T extends EpisodeSelectorView> implements b {
  @Override
  public final Unbinder a(a_2 finder, Object target, Object source) {
    EpisodeSelectorView view = (EpisodeSelectorView) target;
    SelectorViewUnbinder<EpisodeSelectorView> unbinder = new SelectorViewUnbinder<>(view);
    view.mTitle = (TextView) a_2.a((View) finder.a(source, R.id.episode_title, "field 'mTitle'"));
    // A child at R.id.episodes_container that is not a FrameLayout makes this cast throw
    // ClassCastException.
    view.mContainer = (FrameLayout) a_2.a((View) finder.a(source, R.id.episodes_container, "field 'mContainer'"));
    return unbinder;
  }

  /**
   * Holds only the bound view and clears its bindings on unbind.
   */
  protected static final class SelectorViewUnbinder<T extends EpisodeSelectorView> implements Unbinder {
    private T target;

    protected SelectorViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // After the first unbind, target is null, so repeated calls are silent no-ops.
      if (target != null) {
        target.mTitle = null;
        target.mContainer = null;
        target = null;
      }
    }

  }
}
