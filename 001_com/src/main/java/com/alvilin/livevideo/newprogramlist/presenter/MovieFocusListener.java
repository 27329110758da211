/*
 * Switches a movie card between its focused and normal look as focus enters or leaves it. It
 * changes the view given to the constructor, not the event's view, and casts it to
 * ProgramInfoRecommendMovieItem, so that view must be one.
 */
package com.alvilin.livevideo.newprogramlist.presenter;

import android.view.View;

import com.alvilin.livevideo.newprogramlist.widget.ProgramInfoRecommendMovieItem;

class MovieFocusListener implements View.OnFocusChangeListener {
    final MoviePresenter presenter;
    final View view;

    MovieFocusListener(MoviePresenter presenter, View view) {
        this.presenter = presenter;
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            ((ProgramInfoRecommendMovieItem) this.view).onFocusShow();
        } else {
            ((ProgramInfoRecommendMovieItem) this.view).onNormalShow();
        }
        if(presenter.focusListener != null)
        {

        }
    }
}
