/*
 * Binds two child views of an EpisodeDramaSelectorView to its mEpisodesPager and mTabView fields,
 * and returns a DramaViewUnbinder that later sets both back to null. The binding call casts target
 * to the view, builds the unbinder first, then fills each field from what finder and a_2 give for
 * a layout id. Unbind must come after binding and only once.
 */
package com.alvilin.livevideo.widget;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.a_2;
import butterknife.internal.b;

import com.alvilin.livevideo.R;

public class EpisodeDramaSelectorView$$ViewBinder<T extends EpisodeDramaSelectorView> implements b {
  @Override
  public final Unbinder a(a_2 finder, Object target, Object source) {
    EpisodeDramaSelectorView view = (EpisodeDramaSelectorView) target;
    DramaViewUnbinder<EpisodeDramaSelectorView> unbinder = new DramaViewUnbinder<>(view);
    // A child at R.id.episodes that is not a ViewPager makes this cast throw ClassCastException.
    view.mEpisodesPager = (ViewPager) a_2.a((View) finder.a(source, R.id.episodes, "field 'mEpisodesPager'"));
    view.mTabView = (RecyclerView) a_2.a((View) finder.a(source, R.id.tab, "field 'mTabView'"));
    return unbinder;
  }

  /**
   * Keeps a reference to the bound view and clears its bound fields on unbind.
   */
  protected static final class DramaViewUnbinder<T extends EpisodeDramaSelectorView> implements Unbinder {
    private T target;

    protected DramaViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind throws here instead of returning quietly.
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target.mEpisodesPager = null;
      this.target.mTabView = null;
      // Clearing the reference is what the null check above uses to spot a repeated unbind.
      this.target = null;
    }
  }
}
