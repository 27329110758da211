/*
 * Switches a variety card between its focused and normal look as focus enters or leaves it. It
 * changes the view given to the constructor, not the event's view, and casts it to
 * ProgramInfoRecommendVarietyItem, so that view must be one.
 */
package com.alvilin.livevideo.newprogramlist.presenter;

import android.view.View;

import com.alvilin.livevideo.newprogramlist.widget.ProgramInfoRecommendVarietyItem;

class VarietyFocusListener implements View.OnFocusChangeListener {
    final VarietyPresenter presenter;
    final View view;

    VarietyFocusListener(VarietyPresenter presenter, View view) {
        this.presenter = presenter;
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            ((ProgramInfoRecommendVarietyItem) this.view).onFocusShow();
        } else {
            ((ProgramInfoRecommendVarietyItem) this.view).onNormalShow();
        }
        if(presenter.focusListener != null)
        {

        }
    }
}
