/*
 * Resets the filter popup when its clear control is clicked. It returns the category list to its
 * default status, then tells the popup's listener, if one is set, that the filters were reset.
 */
package com.alvilin.livevideo.newprogramlist;

import android.util.Log;
import android.view.View;

class FilterClearClickListener implements View.OnClickListener {
	final ProgramFilterPopup filterPopup;

	FilterClearClickListener(ProgramFilterPopup filterPopup) {
		this.filterPopup = filterPopup;
	}

	public void onClick(View v) {
		Log.v(ProgramFilterPopup.TAG, "category choice clear");

		filterPopup.categoryList.changeToDefaultStatus();
		if (filterPopup.listener != null) filterPopup.listener.onFilterReset();
	}
}
