/*
 * Binds the holder's text field to the view with id text inside a source view, and clears that
 * reference on unbind, which may run only once.
 */
package com.alvilin.livevideo.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.livevideo.R;

public class EpisodeCartoonSelectorView$TabHolder_ViewBinding implements Unbinder {
  private EpisodeCartoonSelectorView.TabHolder target;

  public EpisodeCartoonSelectorView$TabHolder_ViewBinding(EpisodeCartoonSelectorView.TabHolder target,
      View source) {
    this.target = target;

    // Throws if source lacks a view with this id or it is not a MyGradientTextView; the quoted
    // name goes into that error message.
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", com.alvilin.livevideo.newprogramlist.widget.MyGradientTextView.class);
  }

  @Override
  public void unbind() {
    EpisodeCartoonSelectorView.TabHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target here makes any second unbind fail the check above.
    this.target = null;

    target.text = null;
  }
}
