/*
 * Runs when the filter popup closes. It calls ChoiceGridView's static default-status reset, then
 * notifies the popup's filter listener, if one is set, that the window was dismissed.
 */
package com.alvilin.livevideo.newprogramlist;

import android.widget.PopupWindow;

import com.alvilin.livevideo.widget.ChoiceGridView;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final ProgramFilterPopup filterPopup;

    PopupDismissListener (ProgramFilterPopup filterPopup) {
        this.filterPopup = filterPopup;
    }

    @Override
    public void onDismiss() {
        ChoiceGridView.changeToDefaultStatus();
        if (filterPopup.listener != null) filterPopup.listener.onPopWindowDismiss();
    }
}
