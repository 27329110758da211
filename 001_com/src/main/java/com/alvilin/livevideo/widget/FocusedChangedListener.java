package com.alvilin.livevideo.widget;

import android.view.View;

/**
 * Keeps the focused line of the ChoiceGridViews: a grid losing focus records the line of its
 * selection and whether it was left from the first column; a grid gaining focus selects the item
 * of that line on the side focus came from.
 */
class FocusedChangedListener implements View.OnFocusChangeListener {
    final ChoiceGridView gridView;

    FocusedChangedListener(ChoiceGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int columns = gridView.getNumColumns();
        if (gridView.getAdapter() == null || columns <= 0) {
            return;
        }
        if (hasFocus) {
            gridView.setSelection(0, columns);
        } else {
            ChoiceGridView.sIsDefaultStatus = false;
            gridView.confirmLineAndDirection(0, gridView.getSelectedItemPosition(), columns);
        }
    }
}
