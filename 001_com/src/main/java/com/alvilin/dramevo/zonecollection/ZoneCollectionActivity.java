/*
 * Shows a category's labels beside a grid of the programs for the selected label. onCreate binds
 * the views, then init reads the intent extras and builds the presenter, adapter and listeners,
 * and then start requests the labels. When labels arrive, showLabels fills the label layout and
 * loads zones for the first label. A label click loads zones for that label, and a grid click
 * opens the play screen for the chosen program.
 */
package com.alvilin.dramevo.zonecollection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alvilin.base.util.SystemUtil;
import com.alvilin.dramevo.adapter.ZoneCollectionAdapter;
import com.alvilin.dramevo.widget.ZoneLabelItemView;
import com.alvilin.dramevo.widget.ZoneLabelsLayout;
import com.alvilin.dramevo.widget.ZoneScorllView;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.SlideGridView;

import app.display.scale.ScaleUtil;

import app.zone.model.ItemList;
import app.zone.model.ProgramInfo;

import java.util.List;

public class ZoneCollectionActivity extends AlvilinActivity implements ZoneCollectionView, AdapterView.OnItemClickListener {
    private static final String TAG = "ZoneCollectionActivity";
    /**
     * Passed to the adapter's scroll listener factory as its preload count.
     */
    private static final int PRELOAD_NUM = 6;
    private ZoneCollectionAdapter mZoneInfoAdapter;

    ImageView mZoneIconView;
    TextView mZoneNameView;
    ZoneLabelsLayout mLabelsLayout;
    ZoneScorllView mLabelScrollView;
    SlideGridView mEpisodesList;
    LoadingView mLoadingView;
    /**
     * Declared as the interface but only ever assigned a ZoneCollectionPresenter in init, which is
     * why calls to loadZones and openZonePlay cast it.
     */
    ZonePresenter mPresenter;

    private void init() {
        Intent intent = getIntent();
        final String zoneIcon = SystemUtil.getStringExtra(intent, "intent.extra.ICON");
        String zoneName = SystemUtil.getStringExtra(intent, "intent.extra.LABEL");
        // Unlike the icon and label, the category id is read with a default of 1200 for when the
        // extra is absent.
        final String categoryId = SystemUtil.getStringExtra(intent, "intent.extra.CATEGORY_ID", "1200");
        mZoneNameView.setText(zoneName);
        // The activity is passed twice: as the Context used to start the play screen and as the
        // view that receives labels and zones.
        mPresenter = new ZoneCollectionPresenter(this, this, categoryId);
        ImageLoaderManager.getInstance().displayImage(this, mZoneIconView,
                new ImageRequest.Builder().setImageUrl(zoneIcon).setDiskCacheStrategy(3).build());
        mZoneInfoAdapter = new ZoneCollectionAdapter(this);
        // Dimension values are truncated to int, then scaled by ScaleUtil for the current screen
        // before they are used as grid spacing.
        int verticalSpacing = ScaleUtil.scaleHeight((int) getResources().getDimension(R.dimen.dp_22));
        int horizontalSpacing = ScaleUtil.scaleWidth((int) getResources().getDimension(R.dimen.dp_20));
        mEpisodesList.setHorizontalSpacing(horizontalSpacing);
        mEpisodesList.setVerticalSpacing(verticalSpacing);
        mEpisodesList.setOnItemClickListener(this);
        mEpisodesList.setOnScrollListener(mZoneInfoAdapter.createScrollListener(PRELOAD_NUM));
        mEpisodesList.setAdapter(mZoneInfoAdapter);
        mLabelsLayout.setOnItemClickListener(new LabelClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_collection_layout);
        // Binding must come before init, which uses the bound view fields. Init must come before
        // start, because init creates mPresenter.
        ButterKnife.bind(this);
        init();
        mPresenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears resources held at class level by the label item view when this screen is
        // destroyed.
        ZoneLabelItemView.releaseResource();
    }

    /**
     * The loading, empty and error callbacks do nothing here, so an empty zone result leaves the
     * views as they were.
     */
    @Override
    public void showLoading(int tagId, String from) {
    }

    public void hideLoading(int tagId) {
    }

    @Override
    public void showEmpty(int tagId) {
    }

    public void showError(int tagId, String from) {
    }

    @Override
    public void showLabels(ItemList labels) {
        // Fills the label layout, then loads zones for its first label at once, so the grid is
        // filled without a label click.
        mLabelsLayout.setFilterLabelDatas(labels.items);
        ((ZoneCollectionPresenter) mPresenter).loadZones(mLabelsLayout.getFirstLabelListItem());
    }

    @Override
    public void showZones(List<ProgramInfo> zones) {
        mZoneInfoAdapter.setItems(zones);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked program is taken from the adapter by its position in the grid and handed to
        // the presenter, which opens the play screen.
        ProgramInfo epInfo = (ProgramInfo) parent.getItemAtPosition(position);
        ((ZoneCollectionPresenter) mPresenter).openZonePlay(epInfo);
    }
}
