/*
 * Observer for the zone label list loaded in ZonePlayPresenter.start. It shows the labels and
 * keeps them on the presenter, where syncFavorites later reads them to build its episode id list.
 */
package com.alvilin.dramevo.zoneplay;

import rx.Observer;

import shared.util.text.helper.LogHelper;
import app.zone.model.ItemList;

class LabelsCallback implements Observer {
    final ZonePlayPresenter presenter;

    LabelsCallback(ZonePlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onNext(final Object result) {
        ItemList labels = (ItemList) result;
        presenter.view.showLabels(labels);
        // Until this runs, labels stays null and syncFavorites(true) does nothing.
        presenter.labels = labels;
    }

    @Override
    public void onError(final Throwable e) {
        LogHelper.appendAndLog(LogHelper.newBuilder("load labels error "), e == null ? "" : e.getMessage(), "ZonePlayPresenter");
    }

    @Override
    public void onCompleted() {

    }
}
