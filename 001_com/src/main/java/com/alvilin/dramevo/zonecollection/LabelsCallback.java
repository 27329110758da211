/*
 * Receives the label list from the presenter's label request and passes it to the view; completion
 * and errors are only logged.
 */
package com.alvilin.dramevo.zonecollection;

import com.alvilin.base.util.LogUtil;

import app.zone.model.ItemList;

import rx.Observer;

class LabelsCallback implements Observer {
    final ZoneCollectionPresenter presenter;

    LabelsCallback(ZoneCollectionPresenter p) {
        presenter = p;
    }

    @Override
    public void onNext(Object labels) {
        // The cast expects the label stream to emit an ItemList; any other type fails here with
        // ClassCastException.
        presenter.view.showLabels((ItemList) labels);
    }

    @Override
    public void onCompleted() {
        LogUtil.d(ZoneCollectionPresenter.TAG, "load labels complete.");
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.d(ZoneCollectionPresenter.TAG, "load labels error.");
        e.printStackTrace();
    }
}
