/*
 * Assigns the six view fields of a ZonePlayListItem by looking up child ids under the given source
 * view. The constructor does all the work, and unbind does nothing.
 */
package com.alvilin.dramevo.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.base.R;

public class ZonePlayListItem_ViewBinding implements Unbinder {
  @UiThread
  public ZonePlayListItem_ViewBinding(ZonePlayListItem target, View source) {
    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type, so the row layout must contain all six ids.
    target.mPlayIcon = Utils.findRequiredViewAsType(source, R.id.play_icon, "field 'mPlayIcon'", ImageView.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mDuration'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    target.mPlayingAnim = Utils.findRequiredViewAsType(source, R.id.playing, "field 'mPlayingAnim'", ImageView.class);
    target.mShadowCover = Utils.findRequiredViewAsType(source, R.id.shadow_cover, "field 'mShadowCover'", ImageView.class);
  }

  @CallSuper
  public void unbind() {
  }
}
