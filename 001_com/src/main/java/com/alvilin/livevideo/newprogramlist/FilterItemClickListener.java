/*
 * Forwards a click on an item of the popup's category grid to
 * ProgramFilterPopup.onCategoryItemSelected, passing the grid, the clicked view and its position,
 * and drops the row id.
 */
package com.alvilin.livevideo.newprogramlist;

import android.view.View;
import android.widget.AdapterView;

class FilterItemClickListener implements AdapterView.OnItemClickListener {
    final ProgramFilterPopup filterPopup;

    FilterItemClickListener(ProgramFilterPopup filterPopup) {
        this.filterPopup = filterPopup;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        filterPopup.onCategoryItemSelected(adapterView, view, position);
    }
}
