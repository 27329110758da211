package com.alvilin.livevideo.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.b;

import com.alvilin.livevideo.R;

/**
 * Binder for RecommendItemHolder. It assigns the holder's view fields and returns an unbinder that
 * holds the holder.
 */
public class RecommendItemHolder$$ViewBinder<T extends RecommendItemHolder> implements b {

  @Override
  public final Unbinder a(butterknife.internal.a_2 finder, Object target, Object source) {
    RecommendItemHolder holder = (RecommendItemHolder) target;
    // Created before the fields are assigned, and keeps a reference to the holder.
    HolderUnbinder<RecommendItemHolder> unbinder = new HolderUnbinder<>(holder);
    holder.title = (TextView) butterknife.internal.a_2.a((View) finder.a(source, R.id.title, "field 'title'"));
    holder.score = (TextView) butterknife.internal.a_2.a((View) finder.a(source, R.id.score, "field 'score'"));
    holder.poster = (ImageView) butterknife.internal.a_2.a((View) finder.a(source, R.id.poster, "field 'poster'"));
    holder.vipTag = (ImageView) butterknife.internal.a_2.a((View) finder.a(source, R.id.vip_tag, "field 'vipTag'"));
    holder.programTag = (TextView) butterknife.internal.a_2.a((View) finder.a(source));
    return unbinder;
  }

  /**
   * Holds only the target reference.
   */
  protected static final class HolderUnbinder<T extends RecommendItemHolder> implements Unbinder {
    private T target;

    protected HolderUnbinder(T target) {
      this.target = target;
    }
  }
}
