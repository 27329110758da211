package com.alvilin.launcher.newui;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.OnChildSelectedListener;

/**
 * Tells the home screen which row of a tab page is selected, so the tab bar slides away below
 * the first row and comes back on it.
 */
class PlayPresenter implements OnChildSelectedListener {
    final NewUIFragment fragment;

    PlayPresenter(NewUIFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChildSelected(ViewGroup parent, View view, int position, long id) {
        if (fragment.listener != null) {
            fragment.listener.onSelectListener(position);
        }
    }
}
