/*
 * Switches a subject card between its focused and normal look as focus enters or leaves it. It
 * changes the view given to the constructor, not the event's view, and casts it to
 * ProgramInfoRecommendSubjectItem, so that view must be one.
 */
package com.alvilin.livevideo.newprogramlist.presenter;

import android.view.View;

import com.alvilin.livevideo.newprogramlist.widget.ProgramInfoRecommendSubjectItem;

class SubjectFocusListener implements View.OnFocusChangeListener {
    final SubjectPresenter presenter;
    final View view;

    SubjectFocusListener(SubjectPresenter presenter, View view) {
        this.presenter = presenter;
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            ((ProgramInfoRecommendSubjectItem) this.view).onFocusShow();
        } else {
            ((ProgramInfoRecommendSubjectItem) this.view).onNormalShow();
        }
        if(presenter.focusListener != null)
        {

        }
    }
}
