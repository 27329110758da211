/*
 * Shows a category screen: the intent supplies the icon, label and category id, and a
 * ZoneListPresenter does the loading and calls back through the View2 methods. refresh leads to
 * showLabels, which asks the presenter for the first label's episodes, and showEpisodes then fills
 * the grid. Clicks on labels and grid items and changes to the subscribe toggle are passed back to
 * the presenter. onResume sets the toggle from the stored bookmark, and the listener set in init
 * forwards any change it causes to setSubscribed.
 */
package com.alvilin.dramevo.zonelist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.display.scale.ScaleUtil;
import app.zone.bookmark.BookmarkManager;
import app.zone.model.ItemList;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.dramevo.adapter.ZoneProgramAdapter;
import com.alvilin.dramevo.widget.ZoneLabelItemView;
import com.alvilin.dramevo.widget.ZoneLabelsLayout;
import com.alvilin.dramevo.widget.ZoneScorllView;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.SlideGridView;

import java.util.List;

public class ZoneListActivity extends AlvilinActivity
        implements AdapterView.OnItemClickListener, ZoneListContract.View2 {

    private static final String TAG = "ZoneListActivity";

    /**
     * The bound views are assigned by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.zone_icon)
    ImageView mZoneIconView;
    @BindView(R.id.zone_name)
    TextView mZoneNameView;

    @BindView(R.id.zone_list_left)
    ZoneLabelsLayout mLabelsLayout;
    
    @BindView(R.id.zone_scrollview)
    ZoneScorllView mLabelScrollView;
    
    @BindView(R.id.zone_list)
    SlideGridView mEpisodesList;
    
    @BindView(R.id.loading_view)
    LoadingView mLoadingView;
    
    @BindView(R.id.btn_fav)
    ToggleButton mSubscribeBtn;

    @BindView(R.id.empty_result)
    TextView mEmptyResult;
    
    @BindView(R.id.other_info)
    TextView mTopInfo;
    
    private ZoneListContract.Presenter mPresenter;

    /**
     * Used both to build the presenter and to form the bookmark key checked in onResume.
     */
    private String mCategory;
    
    private ZoneProgramAdapter mEpisodesAdapter;

    private ImageFetcher mImageFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zone_list_activity);
        // Binding must come before init, which reads the bound views straight away.
        ButterKnife.bind(this);
        
        init();
        // refresh is called only after init has created the presenter and adapter, because
        // showLoading and showLabels use both.
        mPresenter.refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The subscription state comes from the bookmark stored under "zone_his_" plus the
        // category. Only kind == 1 counts as subscribed.
        Bookmark oldBm = BookmarkManager.getInstance().queryBookmark("zone_his_"+mCategory);
        if(oldBm!=null){
            // The checked listener is already set by init, so if this changes the state, it also
            // calls mPresenter.setSubscribed with the new value.
            mSubscribeBtn.setChecked(oldBm.kind==1);
        }else{
            // With no stored bookmark the toggle is unchecked. If it was checked, this also sends
            // setSubscribed(false) through the listener.
            mSubscribeBtn.setChecked(false);
        }
    }

    private void init() {
        mImageFetcher = ImageFetcher.getImageFetcher(this);
        
        Intent intent = getIntent();
        String iconUrl = SystemUtil.getStringExtra(intent, "intent.extra.ICON");
        String label = SystemUtil.getStringExtra(intent, "intent.extra.LABEL");
        mCategory = SystemUtil.getStringExtra(intent, "intent.extra.CATEGORY_ID");
        mZoneNameView.setText(label);

        mPresenter = new ZoneListPresenter(this, this, mCategory, getIntent());
        mImageFetcher.loadImage(iconUrl, mZoneIconView);

        //episodes
        mEpisodesAdapter = new ZoneProgramAdapter(this, mEpisodesList, mImageFetcher);
        // The dimensions are read in pixels, cut to int, and then scaled: the vertical value by
        // screen height and the horizontal value by width.
        int hSpacing = (int) getResources().getDimension(R.dimen.lpl_grid_vertical_spacing);
        int wSpacing = (int) getResources().getDimension(R.dimen.lpl_grid_horizontal_spacing);
        hSpacing = ScaleUtil.scaleHeight(hSpacing);
        wSpacing = ScaleUtil.scaleWidth(wSpacing);
        mEpisodesList.setHorizontalSpacing(wSpacing);
        mEpisodesList.setVerticalSpacing(hSpacing);
        mEpisodesList.setOnItemClickListener(this);
        // The adapter also listens for selection changes, so it can follow which cell has focus.
        mEpisodesList.setOnItemSelectedListener(mEpisodesAdapter);
        mEpisodesList.setAdapter(mEpisodesAdapter);

        mLabelsLayout.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZoneLabelItemView itemView = (ZoneLabelItemView) v;
                // The clicked label is marked checked before its episodes are requested.
                itemView.setChecked(true);
                // Each label view's tag must be an ItemList.Item, or this cast throws.
                mPresenter.loadEpisodes((ItemList.Item) v.getTag());
            }
        });

        mSubscribeBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.setSubscribed(isChecked);
            }        
        });
    }
    
    @Override
    public void showLabels(ItemList data) {
        mLabelsLayout.setFilterLabelDatas(data.items);
        mSubscribeBtn.setFocusable(true);
        mPresenter.loadEpisodes(mLabelsLayout.getFirstLabelListItem());
    }
    
    @Override
    public void showEpisodes(List<Episode> episodes) {
        
        mEmptyResult.setVisibility(View.INVISIBLE);
        mEpisodesList.setVisibility(View.VISIBLE);
        mEpisodesAdapter.setPrograms(episodes);
        mTopInfo.setText(getResources().getString(R.string.other_info, episodes.size()));
        mTopInfo.setVisibility(View.VISIBLE);
    }

    @Override
    
    public void showLoading(int LoadingType, String text) {
        switch (LoadingType) {
        case 3:
            LogUtil.d("ZoneListActivity", "show loading");
            mEpisodesList.setVisibility(View.INVISIBLE);
            mEpisodesAdapter.clear();
            mLoadingView.setInfoText(text);
            mLoadingView.showLoading();
            mTopInfo.setVisibility(View.GONE);
            mEmptyResult.setVisibility(View.INVISIBLE);
            break;
        default:
            break;
        }
    }

    @Override
    public void hideLoading(int LoadingType) {
        switch (LoadingType) {
        case 4:
            mLoadingView.hideLoading();
            break;
        default:
            break;
        }
    }

    @Override
    public void showEmpty(final int emptyType) {
    }

    @Override
    public void showError(int errorType, String text) {

        mEmptyResult.setVisibility(View.VISIBLE);
        mEmptyResult.setText(text);
    }
    

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        if(obj instanceof Episode){
            mPresenter.playEpisode((Episode)obj);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEpisodesAdapter.release();
    }
}
