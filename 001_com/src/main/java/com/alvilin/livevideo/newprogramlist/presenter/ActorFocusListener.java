/*
 * Switches an actor card between its focused and normal look as focus enters or leaves it. It
 * changes the view given to the constructor, not the event's view, and casts it to
 * ProgramInfoRecommendActorItem, so that view must be one.
 */
package com.alvilin.livevideo.newprogramlist.presenter;

import android.view.View;

import com.alvilin.livevideo.newprogramlist.widget.ProgramInfoRecommendActorItem;

class ActorFocusListener implements View.OnFocusChangeListener {
    final ActorPresenter presenter;
    final View view;

    ActorFocusListener(ActorPresenter presenter, View view) {
        this.presenter = presenter;
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            ((ProgramInfoRecommendActorItem) this.view).onFocusShow();
        } else {
            ((ProgramInfoRecommendActorItem) this.view).onNormalShow();
        }
        if(presenter.focusListener != null)
        {

        }
    }
}
