/*
 * Butter Knife binder that, on construction, finds the tab's text view by id in the given view and
 * stores it in the holder; unbind leaves the holder untouched.
 */
package com.alvilin.livevideo.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.livevideo.R;

public class EpisodeDramaSelectorView$TabHolder_ViewBinding implements Unbinder {
  private EpisodeDramaSelectorView.TabHolder tabHolder;

  public EpisodeDramaSelectorView$TabHolder_ViewBinding(EpisodeDramaSelectorView.TabHolder holder,
      View view) {
    this.tabHolder = holder;

    // Throws if no view with this id exists or it is not this gradient text view type; the quoted
    // string names the field in that error.
    holder.text = Utils.findRequiredViewAsType(view, R.id.text, "field 'text'", com.alvilin.livevideo.newprogramlist.widget.MyGradientTextView.class);
  }

  @Override
  public void unbind() {
  }
}
