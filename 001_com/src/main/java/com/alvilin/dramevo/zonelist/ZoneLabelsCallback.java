/*
 * Takes the zone label list delivered by an RxJava stream and updates the presenter's view: it
 * hides the loading state, then shows the labels, an empty state, or a connection-failed error.
 */
package com.alvilin.dramevo.zonelist;

import app.zone.model.ItemList;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.livevideo.R;

import rx.Observer;

final class ZoneLabelsCallback implements Observer<ItemList> {

  final ZoneListPresenter presenter;

  ZoneLabelsCallback(ZoneListPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void onNext(ItemList zoneLabels) {
    presenter.view.hideLoading(2);
    // A list with no items shows the empty state rather than an empty label view.
    if (CollectionUtil.isEmpty(zoneLabels.items)) {
      presenter.view.showEmpty(5);
    } else {
      presenter.view.showLabels(zoneLabels);
    }
  }

  @Override
  public final void onCompleted() {

  }

  @Override
  public final void onError(Throwable t) {
    presenter.view.hideLoading(4);
    presenter.view.showError(0, presenter.context.getString(R.string.conn_failed));
    if (t != null) {
      t.printStackTrace();
    }
  }
}
