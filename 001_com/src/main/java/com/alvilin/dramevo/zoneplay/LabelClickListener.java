package com.alvilin.dramevo.zoneplay;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a label selects it the same way a key move does, so its episodes are shown (and loaded
 * when not cached yet).
 */
class LabelClickListener implements AdapterView.OnItemClickListener {
    final ZonePlayActivity activity;

    LabelClickListener(ZonePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        parent.setSelection(position);
        activity.onItemSelected(parent, view, position, id);
    }
}
