/*
 * ButterKnife binding that fills mText and mRedPoint of ZonePlayLabelItemView by finding the text
 * and label_red_point ids in the source view; a missing or mistyped view fails with an exception
 * naming the field.
 */
package com.alvilin.dramevo.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.base.R;
import com.alvilin.common.widget.MarqueeTextView;

public class ZonePlayLabelItemView_ViewBinding implements Unbinder {
  @UiThread
  public ZonePlayLabelItemView_ViewBinding(ZonePlayLabelItemView target, View source) {
    target.mText = Utils.findRequiredViewAsType(source, R.id.text, "field 'mText'", MarqueeTextView.class);
    target.mRedPoint = Utils.findRequiredViewAsType(source, R.id.label_red_point, "field 'mRedPoint'", ImageView.class);
  }

  // The bound views are not cleared.
  @Override
  public void unbind() {
  }
}
