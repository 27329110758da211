/*
 * Binds a play list item's six child views (icon, duration, title, subtitle, playing animation and
 * shadow cover) to its fields, and returns an unbinder that clears them. The bind step casts the
 * target, creates the unbinder around it, then looks up each view by resource id in the source and
 * stores it on the matching field. Unbinding nulls every field set here, then drops its own target
 * reference.
 */
package com.alvilin.dramevo.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alvilin.livevideo.R;

public class ZonePlayListItem$$ViewBinder<T extends ZonePlayListItem> implements ViewBinder {

  @Override
  public final butterknife.Unbinder bind(final Finder finder, final Object targetObject, Object source) {
    ZonePlayListItem target = (ZonePlayListItem) targetObject;
    // The unbinder is built before the lookups but is only returned once all six views have been
    // found and assigned.
    Unbinder innerUnbinder = new PlayListItemUnbinder<>(target);

    // Each lookup follows the same pattern: find the required view by id, cast it to the field's
    // widget type, and assign it; the quoted string names the field for ButterKnife's error
    // message.
    target.mPlayIcon = (ImageView) Finder.a((View) finder.findRequiredView(source, R.id.play_icon, "field 'mPlayIcon'"));
    target.mDuration = (TextView) Finder.a((View) finder.findRequiredView(source, R.id.duration, "field 'mDuration'"));
    target.mTitle = (TextView) Finder.a((View) finder.findRequiredView(source, R.id.title, "field 'mTitle'"));
    target.mSubtitle = (TextView) Finder.a((View) finder.findRequiredView(source, R.id.subtitle, "field 'mSubtitle'"));
    target.mPlayingAnim = (ImageView) Finder.a((View) finder.findRequiredView(source, R.id.playing_anim, "field 'mPlayingAnim'"));
    target.mShadowCover = (ImageView) Finder.a((View) finder.findRequiredView(source, R.id.shadow_cover, "field 'mShadowCover'"));
    return innerUnbinder;
  }

  protected static final class PlayListItemUnbinder<T extends ZonePlayListItem> implements Unbinder {
    private T target;

    protected PlayListItemUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Once the target has been cleared, later unbind calls return here and do nothing.
      if (target == null) return;
      target.mPlayIcon = null;
      target.mDuration = null;
      target.mTitle = null;
      target.mSubtitle = null;
      target.mPlayingAnim = null;
      target.mShadowCover = null;
      // Releasing the target means this unbinder no longer keeps the item view reachable, even if
      // the unbinder itself is still held.
      target = null;
    }

  }
}
