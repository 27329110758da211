/*
 * Binds views from an inflated item layout onto a RecommendItemHolder's fields and returns an
 * unbinder that later nulls those same fields. Unbinding is meant to follow binding, and only the
 * unbind step clears the holder reference.
 */
package com.alvilin.livevideo.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.b;

import com.alvilin.livevideo.R;

public class RecommendItemHolder$$ViewBinder<T extends RecommendItemHolder> implements b {

  @Override
  public final Unbinder a(butterknife.internal.a_2 finder, Object target, Object source) {
    RecommendItemHolder holder = (RecommendItemHolder) target;
    // The unbinder wraps the same holder that the assignments below fill.
    HolderUnbinder<RecommendItemHolder> unbinder = new HolderUnbinder<>(holder);
    holder.title = (TextView) butterknife.internal.a_2.a((View) finder.a(source, R.id.title, "field 'title'"));
    holder.score = (TextView) butterknife.internal.a_2.a((View) finder.a(source, R.id.score, "field 'score'"));
    holder.poster = (ImageView) butterknife.internal.a_2.a((View) finder.a(source, R.id.poster, "field 'poster'"));
    holder.vipTag = (ImageView) butterknife.internal.a_2.a((View) finder.a(source, R.id.vip_tag, "field 'vipTag'"));
    // Optional: layouts without R.id.program_tag leave programTag null.
    holder.programTag = (TextView) ((View) source).findViewById(R.id.program_tag);
    return unbinder;
  }

  /**
   * Holds the target reference and clears its bound views on unbind.
   */
  protected static final class HolderUnbinder<T extends RecommendItemHolder> implements Unbinder {
    /**
     * Non-null from construction until the first unbind call.
     */
    private T target;

    protected HolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind finds the cleared target and returns without touching the holder again.
      if (target == null) {
        return;
      }
      target.title = null;
      target.score = null;
      target.poster = null;
      target.vipTag = null;
      // Nulling programTag is harmless when its optional lookup found nothing.
      target.programTag = null;
      // Afterwards the unbinder no longer keeps the holder reachable.
      this.target = null;
    }
  }
}
