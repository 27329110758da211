/*
 * Receives a label's program list from the presenter's zone request and either shows it in the
 * view or reports an empty result; completion and errors are only logged.
 */
package com.alvilin.dramevo.zonecollection;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;

import app.zone.model.ProgramInfo;

import rx.Observer;

import java.util.List;

class ZonesCallback implements Observer {
    final ZoneCollectionPresenter presenter;

    ZonesCallback(ZoneCollectionPresenter p) {
        presenter = p;
    }

    @Override
    public void onNext(Object zones) {
        List<ProgramInfo> zoneList = (List<ProgramInfo>) zones;
        // A non-empty list goes to showZones, which replaces the adapter's items. Any other result
        // calls showEmpty with tag id 0.
        if (CollectionUtil.isNotEmpty(zoneList)) {
            presenter.view.showZones(zoneList);
        } else {
            presenter.view.showEmpty(0);
        }
    }

    @Override
    public void onCompleted() {
        LogUtil.d(ZoneCollectionPresenter.TAG, "load zone infos complete.");
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.d(ZoneCollectionPresenter.TAG, "load zone infos error.");
        e.printStackTrace();
    }
}
