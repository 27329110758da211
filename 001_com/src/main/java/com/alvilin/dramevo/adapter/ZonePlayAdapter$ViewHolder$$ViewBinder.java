/*
 * Binds a ZonePlayAdapter.ViewHolder to six views from its row. a looks up each view by resource
 * id, casts it to TextView or ImageView and stores it in the holder. It returns an unbinder that
 * clears all six fields.
 */
package com.alvilin.dramevo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.alvilin.livevideo.R;

public class ZonePlayAdapter$ViewHolder$$ViewBinder<T extends ZonePlayAdapter.ViewHolder> implements butterknife.internal.b {
  protected static final class ViewUnbinder<T extends ZonePlayAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws here, because the first one set target to null at its end.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.title = null;
      target.subTitle = null;
      target.duration = null;
      target.poster = null;
      target.playIcon = null;
      target.anim = null;
      target = null;
    }
  }

  @Override
  public final Unbinder a(final butterknife.internal.a_2 finder, Object target, Object source) {
    ZonePlayAdapter.ViewHolder holder = (ZonePlayAdapter.ViewHolder) target;
    // The unbinder is created before any lookup and is returned only after every field has been
    // assigned.
    ViewUnbinder<ZonePlayAdapter.ViewHolder> unbinder = new ViewUnbinder<>(holder);
    View view;

    // Ids and fields differ in spelling: subtitle fills subTitle, play_icon fills playIcon and
    // playing_anim fills anim. The quoted label names the field.
    view = (View) finder.a(source, R.id.title, "field 'title'");
    holder.title = (TextView) butterknife.internal.a_2.a(view);
    view = (View) finder.a(source, R.id.subtitle, "field 'subTitle'");
    holder.subTitle = (TextView) butterknife.internal.a_2.a(view);
    view = (View) finder.a(source, R.id.duration, "field 'duration'");
    holder.duration = (TextView) butterknife.internal.a_2.a(view);
    view = (View) finder.a(source, R.id.poster, "field 'poster'");
    holder.poster = (ImageView) butterknife.internal.a_2.a(view);
    view = (View) finder.a(source, R.id.play_icon, "field 'playIcon'");
    holder.playIcon = (ImageView) butterknife.internal.a_2.a(view);
    view = (View) finder.a(source, R.id.playing_anim, "field 'anim'");
    holder.anim = (ImageView) butterknife.internal.a_2.a(view);
    return unbinder;
  }
}
