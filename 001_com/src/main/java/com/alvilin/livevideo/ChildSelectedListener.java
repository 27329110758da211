package com.alvilin.livevideo;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.OnChildSelectedListener;

/**
 * Tells the recommend list which row is selected (row 0 is its title).
 */
class ChildSelectedListener implements OnChildSelectedListener {
    final NewRecommendListActivity activity;

    ChildSelectedListener(NewRecommendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChildSelected(ViewGroup parent, View view, int position, long id) {
        activity.mCurrentPosition = position;
    }
}
