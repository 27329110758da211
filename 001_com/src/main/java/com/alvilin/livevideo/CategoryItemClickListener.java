package com.alvilin.livevideo;

import android.view.View;
import android.widget.AdapterView;

/**
 * A filter choice clicked in the popup: it is applied to the query and the list reloads.
 */
class CategoryItemClickListener implements AdapterView.OnItemClickListener {

    final ProgramListActivity activity;

    CategoryItemClickListener(ProgramListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onCategoryItemOnClick(parent, view, position);
    }
}
