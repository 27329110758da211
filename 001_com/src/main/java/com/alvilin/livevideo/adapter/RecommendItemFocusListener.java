package com.alvilin.livevideo.adapter;

import android.view.View;

/**
 * Remembers the focused recommendation and passes every focus change, with the owner's extra, to
 * the owner's detail listener when one is set.
 */
final class RecommendItemFocusListener implements View.OnFocusChangeListener {
    final RecommendItemAdapter owner;

    RecommendItemFocusListener(RecommendItemAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            owner.focusView = view;
        }
        if (owner.detailListener != null) {
            owner.detailListener.onItemFocusChange(view, hasFocus, owner.extra);
        }
    }
}
