/*
 * Fills the text field of an EpisodeDramaSelectorView.TabHolder from the view that finder and a_2
 * give for R.id.text. It returns a TabHolderUnbinder, which sets that field back to null.
 */
package com.alvilin.livevideo.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.a_2;
import butterknife.internal.b;

import com.alvilin.livevideo.R;

public class EpisodeDramaSelectorView$TabHolder$$ViewBinder<T extends EpisodeDramaSelectorView.TabHolder> implements b {
  @Override
  public final Unbinder a(a_2 finder, Object target, Object source) {
    EpisodeDramaSelectorView.TabHolder holder = (EpisodeDramaSelectorView.TabHolder) target;
    TabHolderUnbinder<EpisodeDramaSelectorView.TabHolder> unbinder = new TabHolderUnbinder<>(holder);
    // A child at R.id.text that is not a TextView makes this cast throw ClassCastException.
    holder.text = (TextView) a_2.a((View) finder.a(source, R.id.text, "field 'text'"));
    return unbinder;
  }

  /**
   * Holds only the bound holder and clears its bindings on unbind.
   */
  protected static final class TabHolderUnbinder<T extends EpisodeDramaSelectorView.TabHolder> implements Unbinder {
    private T target;

    protected TabHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Because target is nulled after the first call, later unbind calls do nothing and never
      // throw.
      if (target != null) {
        target.text = null;
        target = null;
      }
    }
  }
}
