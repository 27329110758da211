package com.alvilin.livevideo.recommend.widget;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Focus handling of one StandardProgramItemView: the focused tile grows and shows its focus panel
 * instead of the plain title, and the episode/grade label is lifted above that panel; losing
 * focus undoes all three.
 */
class FocusChangeListener implements View.OnFocusChangeListener {
    final StandardProgramItemView itemView;
    final RelativeLayout.LayoutParams epiLayoutParams;
    private final int normalBottomMargin;

    FocusChangeListener(StandardProgramItemView itemView, RelativeLayout.LayoutParams epiLayoutParams) {
        this.itemView = itemView;
        this.epiLayoutParams = epiLayoutParams;
        this.normalBottomMargin = epiLayoutParams.bottomMargin;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            itemView.scaleIn(v);
            itemView.mFocusView.setVisibility(View.VISIBLE);
            itemView.mUnfocusView.setVisibility(View.INVISIBLE);
            epiLayoutParams.bottomMargin = normalBottomMargin + itemView.mFocusView.getHeight();
        } else {
            itemView.scaleOut(v);
            itemView.mFocusView.setVisibility(View.INVISIBLE);
            itemView.mUnfocusView.setVisibility(View.VISIBLE);
            epiLayoutParams.bottomMargin = normalBottomMargin;
        }
        itemView.mEpisodeOrGradeTextView.setLayoutParams(epiLayoutParams);
    }
}
