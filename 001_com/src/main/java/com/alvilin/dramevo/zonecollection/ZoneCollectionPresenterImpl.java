/*
 * Presents the zone collection screen: refresh loads the labels of the category, loadZones loads
 * the zones under one label, and openZone launches ZonePlayActivity for a chosen zone. Both loads
 * pass Schedulers.io() and AndroidSchedulers.mainThread() into the chain and report results
 * through the view field, which LabelsSubscriber also reads. Load errors are only logged and never
 * reach the view.
 */
package com.alvilin.dramevo.zonecollection;

import android.content.Context;
import android.content.Intent;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.dramevo.label.LabelList;
import com.alvilin.dramevo.label.ZoneInfo;
import com.alvilin.dramevo.zoneplay.ZonePlayActivity;
import com.alvilin.critical.request.DrameVoApi;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class ZoneCollectionPresenterImpl implements ZoneCollectionContract.Presenter {
  private final Context context;
  /**
   * Package-private so LabelsSubscriber can call showLabels on it.
   */
  final ZoneCollectionContract.View2 view;
  private final String categoryId;

  ZoneCollectionPresenterImpl(Context context, ZoneCollectionContract.View2 view, String categoryId) {
    this.context = context;
    this.view = view;
    this.categoryId = categoryId;
  }

  @Override
  public void loadZones(LabelList.LabelEntry labelEntry) {
    // Requests zones by the label entry's url, so a null entry throws before any request is made.
    DrameVoApi.getInstance()
        .loadZoneList(labelEntry.url)
        .b(Schedulers.io())
        .a(AndroidSchedulers.mainThread())
        .a(new Observer<List<ZoneInfo>>() {
          @Override
          public void onCompleted() {
            LogUtil.d("ZoneCollectionPresenter", "load zone infos complete.");
          }

          @Override
          public void onError(Throwable e) {
            LogUtil.d("ZoneCollectionPresenter", "load zone infos error.");
            e.printStackTrace();
          }

          @Override
          public void onNext(List<ZoneInfo> items) {
            // A list that CollectionUtil.isNotEmpty rejects switches the view to its empty state
            // with 0 instead of showing zones.
            if (CollectionUtil.isNotEmpty(items)) {
              view.showZones(items);
            } else {
              view.showEmpty(0);
            }
          }
        });
  }

  @Override
  public void openZone(ZoneInfo zone) {
    Intent intent = new Intent(context, ZonePlayActivity.class);
    // The extras carry the chosen zone's category id, icon URL and label under these keys.
    intent.putExtra("intent.extra.CATEGORY_ID", zone.getCategoryId());
    intent.putExtra("intent.extra.ICON", zone.getIconUrl());
    intent.putExtra("intent.extra.LABEL", zone.getLabel());
    context.startActivity(intent);
  }

  @Override
  public void refresh() {
    // Uses the categoryId fixed at construction, so every refresh reloads the labels of the same
    // category.
    DrameVoApi.getInstance()
        .loadZone(categoryId, 1000)
        .b(Schedulers.io())
        .a(AndroidSchedulers.mainThread())
        .a(new LabelsSubscriber(this));
  }
}
