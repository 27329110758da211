/*
 * Fetches zone labels and a label's programs through DrameVoApi, and opens the play screen for a
 * chosen program. Both requests run on the io scheduler and deliver results on the main thread to
 * LabelsCallback or ZonesCallback, which call back into the view field.
 */
package com.alvilin.dramevo.zonecollection;

import app.brand.zone.DrameVoApi;

import android.content.Context;
import android.content.Intent;

import app.zone.model.ItemList;
import app.zone.model.ProgramInfo;

import com.alvilin.dramevo.zoneplay.ZonePlayActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ZoneCollectionPresenter implements ZonePresenter {
    static final String TAG = "ZoneCollectionPresenter";

    final ZoneCollectionView view;
    private final Context context;
    private final String categoryId;

    ZoneCollectionPresenter(Context ctx, ZoneCollectionView zv, String cid) {
        context = ctx;
        view = zv;
        categoryId = cid;
    }

    @Override
    public void start() {
        // Results are observed on the main thread because LabelsCallback updates views directly.
        DrameVoApi.getInstance().getZoneLabels(categoryId, 1000)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LabelsCallback(this));
    }

    /**
     * Each call starts its own subscription, both for the first label chosen in showLabels and for
     * every label click.
     */
    public void loadZones(ItemList.Item label) {
        DrameVoApi.getInstance().loadSubZones(label.url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZonesCallback(this));
    }

    /**
     * Uses the same three extra keys that ZoneCollectionActivity reads in init, filled with the
     * chosen program's category id, icon and title.
     */
    public void openZonePlay(ProgramInfo program) {
        Intent intent = new Intent(context, ZonePlayActivity.class);
        intent.putExtra("intent.extra.CATEGORY_ID", program.getCategoryId());
        intent.putExtra("intent.extra.ICON", program.getIcon());
        intent.putExtra("intent.extra.LABEL", program.getTitle());
        context.startActivity(intent);
    }
}
