/*
 * Binds a label item view's text and red-point child views to its fields through ButterKnife's
 * required-view lookup, and returns an unbinder that clears those same fields. The bind step casts
 * the target, looks up each view by resource id in the source, and stores it on the target.
 */
package com.alvilin.dramevo.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.alvilin.common.widget.MarqueeTextView;
import com.alvilin.livevideo.R;

public class ZonePlayLabelItemView$$ViewBinder<T extends ZonePlayLabelItemView> implements ViewBinder{

  @Override
  public final butterknife.Unbinder bind(final Finder finder, final Object targetObject, Object source) {
    ZonePlayLabelItemView target = (ZonePlayLabelItemView) targetObject;
    // The unbinder holds the target so that a later unbind clears exactly the two fields assigned
    // below.
    Unbinder innerUnbinder = new PlayLabelItemUnbinder<>(target);
    
    // The quoted field name is the description ButterKnife passes with the lookup for its error
    // message when the id is absent from the source.
    target.mText = (MarqueeTextView) Finder.a((View) finder.findRequiredView(source, R.id.text, "field 'mText'"));
    target.mRedPoint = (ImageView) Finder.a((View) finder.findRequiredView(source, R.id.point, "field 'mRedPoint'"));
    return innerUnbinder;
  }

  protected static final class PlayLabelItemUnbinder<T extends ZonePlayLabelItemView> implements Unbinder{
    private T target;

    protected PlayLabelItemUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // After the first unbind the target is null, so repeated calls do nothing.
      if (target != null) {
        target.mText = null;
        target.mRedPoint = null;
        target = null;
      }
    }

  }
}
