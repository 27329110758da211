/*
 * Handles clicks on label views: it marks the clicked label checked and asks the presenter to load
 * zones for the label stored in the view's tag.
 */
package com.alvilin.dramevo.zonecollection;

import android.view.View;

import com.alvilin.dramevo.widget.ZoneLabelItemView;

import app.zone.model.ItemList;

class LabelClickListener implements View.OnClickListener {
    final ZoneCollectionActivity activity;

    LabelClickListener(ZoneCollectionActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        ((ZoneLabelItemView) v).setChecked(true);
        ItemList.Item label = (ItemList.Item) v.getTag();
        ((ZoneCollectionPresenter) activity.mPresenter).loadZones(label);
    }
}
