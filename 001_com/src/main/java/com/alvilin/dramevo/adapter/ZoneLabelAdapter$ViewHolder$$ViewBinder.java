/*
 * Binds a ZoneLabelAdapter.ViewHolder to its views. a fills the textView and point fields from the
 * source and returns an unbinder that later sets them to null.
 */
package com.alvilin.dramevo.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.alvilin.common.widget.MarqueeTextView;
import com.alvilin.livevideo.R;

public class ZoneLabelAdapter$ViewHolder$$ViewBinder<T extends ZoneLabelAdapter.ViewHolder> implements butterknife.internal.b {
  protected static final class ViewUnbinder<T extends ZoneLabelAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      target.textView = null;
      target.point = null;
      // Clearing the target means this unbinder no longer holds a reference to the holder.
      target = null;
    }
  }

  @Override
  public final Unbinder a(final butterknife.internal.a_2 finder, Object target, Object source) {
    ZoneLabelAdapter.ViewHolder holder = (ZoneLabelAdapter.ViewHolder) target;
    ViewUnbinder<ZoneLabelAdapter.ViewHolder> unbinder = new ViewUnbinder<>(holder);
    View view;

    // Each resource id is passed with a label naming its field. The returned view is cast to that
    // field's widget type, which is MarqueeTextView here.
    view = (View) finder.a(source, R.id.text, "field 'textView'");
    holder.textView = (MarqueeTextView) butterknife.internal.a_2.a(view);
    view = (View) finder.a(source, R.id.point, "field 'point'");
    holder.point = (ImageView) butterknife.internal.a_2.a(view);
    return unbinder;
  }
}
