/*
 * Checked text view for filter labels that takes its height from a dimension resource. It records
 * the last checked label in a static field and toggles the previous one when another is checked.
 * Two- and three-character titles are reformatted through string resources before display.
 */
package com.alvilin.dramevo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.alvilin.base.R;
import com.alvilin.ui.widget.ScaleCheckedTextView;

@SuppressLint("ResourceAsColor")
public class ZoneLabelItemView extends ScaleCheckedTextView {
  /**
   * Static, so it is shared by every instance and keeps its view referenced until releaseResource
   * clears it.
   */
  private static ZoneLabelItemView mChecked;

  public ZoneLabelItemView(Context context) {
    super(context);
  }

  public ZoneLabelItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ZoneLabelItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }


  public static void releaseResource() {
    if (mChecked != null) {
      mChecked = null;
    }
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    setHeight((int) getResources().getDimension(R.dimen.zone_channel_filter_item_height));
  }

  @Override
  public void setChecked(boolean checked) {
    super.setChecked(checked);
    if (checked) {
      if (!this.equals(mChecked)) {
        if (mChecked != null) {
          // Toggles the previously recorded label before recording this one; a setChecked(false)
          // call never changes the record.
          mChecked.toggle();
        }
        mChecked = this;
      }
    }
  }


  public void setText(String text) {
    // text must be non-null; titles of any other length pass through unchanged.
    if (text.length() == 2) {
      text =
          getResources().getString(R.string.zone_channel_item_two_title_protrait,
              text.charAt(0), text.charAt(1));
    } else if (text.length() == 3) {
      text =
          getResources().getString(R.string.zone_channel_item_three_title_protrait,
              text.charAt(0), text.charAt(1), text.charAt(2));
    }
    super.setText(text);
  }
}
