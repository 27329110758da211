/*
 * Forwards each loaded LabelList to the presenter's view, and only logs completion and errors.
 */
package com.alvilin.dramevo.zonecollection;

import com.alvilin.base.util.LogUtil;
import com.alvilin.dramevo.label.LabelList;

import rx.Observer;

final class LabelsSubscriber implements Observer<LabelList> {
  final ZoneCollectionPresenterImpl presenter;

  LabelsSubscriber(ZoneCollectionPresenterImpl presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onCompleted() {
    LogUtil.d("ZoneCollectionPresenter", "load labels complete.");
  }

  @Override
  public void onError(Throwable e) {
    LogUtil.d("ZoneCollectionPresenter", "load labels error.");
    e.printStackTrace();
  }

  /**
   * On error nothing reaches the view, so showLabels is the only view callback made here.
   */
  @Override
  public void onNext(LabelList labels) {
    presenter.view.showLabels(labels);
  }
}
