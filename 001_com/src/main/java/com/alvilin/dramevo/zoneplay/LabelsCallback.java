package com.alvilin.dramevo.zoneplay;

import shared.util.text.helper.LogHelper;
import app.zone.model.ItemList;

class LabelsCallback implements f.f_2 {
    final ZonePlayPresenter presenter;

    LabelsCallback(ZonePlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void a(final Object result) {
        ItemList labels = (ItemList) result;
        presenter.view.showLabels(labels);
        // Kept for syncFavorites, which does nothing while labels is still null.
        presenter.labels = labels;
    }

    @Override
    public void a(final Throwable e) {
        // On failure labels stays null, so turning a favorite on then syncs nothing.
        LogHelper.appendAndLog(LogHelper.newBuilder("load labels error "), e == null ? "" : e.getMessage(), "ZonePlayPresenter");
    }

    @Override
    public void c() {

    }
}
