/*
 * Observer for the zone info request started in ZonePlayPresenter.start; on success it passes the
 * ProgramInfo to the view, and on failure it only logs.
 */
package com.alvilin.dramevo.zoneplay;

import rx.Observer;

import shared.util.text.helper.LogHelper;
import app.zone.model.ProgramInfo;

class ZoneInfoCallback implements Observer {
    final ZonePlayPresenter presenter;

    ZoneInfoCallback(ZonePlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onNext(final Object result) {
        ProgramInfo programInfo = (ProgramInfo) result;
        presenter.view.setZoneInfo(programInfo);
    }

    @Override
    public void onError(final Throwable e) {
        // A null throwable logs an empty message.
        LogHelper.appendAndLog(LogHelper.newBuilder("load zone info "), e == null ? "" : e.getMessage(), "ZonePlayPresenter");
    }

    @Override
    public void onCompleted() {

    }
}
