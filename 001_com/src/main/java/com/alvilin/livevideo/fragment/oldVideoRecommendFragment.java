/*
 * Shows one of two horizontal program lists under a shared title: a list of episodes when the
 * fragment is set for special info, or a list of recommended programs otherwise. setInfoType picks
 * the mode, and each setContentData overload ignores its data unless the mode matches. Each list's
 * adapter and list settings are created on its first data and reused afterwards. Clicks go to the
 * host activity only when it implements ProgramDetailListener. A focus request after a load
 * failure waits until the recommend list exists.
 */
package com.alvilin.livevideo.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.ProgramHorizontalListView;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.adapter.RecommendProgramAdapter;
import com.alvilin.livevideo.adapter.VarietyProgramAdapter;
import com.alvilin.livevideo.controller.ProgramDetailListener;
import app.display.scale.ScaleUtil;

import java.util.List;

public class oldVideoRecommendFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Passed to onRecommendClick as the first argument so the listener can tell which list was
     * clicked.
     */
    public static final int ITEM_TYPE_RECOMMEND = 1;
    public static final int ITEM_TYPE_SERIES_PROGRAM = 2;
    private RecommendProgramAdapter mRecommendAdapter;
    private ProgramHorizontalListView mRecommendListView;
    private ProgramHorizontalListView mSeriesProgramsListView;
    private VarietyProgramAdapter mVarietyEpisodeAdapter;

    private Activity mContext;
    private ProgramDetailListener mController;
    private TextView mTitle;
    
    private List<Episode> mEpisodes;
    /**
     * Set by onProgramLoadFail and cleared by checkToSetFocus, so each failure leads to at most
     * one focus request.
     */
    private boolean mNeedFocusWhenLoad;
    /**
     * False by default, so the fragment starts in recommend mode until setInfoType(true) is
     * called.
     */
    private boolean mForSpecial = false;

    public void setInfoType(boolean isForSpecialInfo) {
        mForSpecial = isForSpecialInfo;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // If the activity does not implement the listener, mController stays null and item clicks
        // send no callback.
        if (mContext instanceof ProgramDetailListener) {
            mController = (ProgramDetailListener) mContext;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title and both lists are only looked up here, and both setContentData overloads use
        // them, so data must not arrive before onCreateView.
        View view = inflater.inflate(R.layout.fragment_info_recommend_layout, container, false);
        mTitle = (TextView) view.findViewById(R.id.recommend_title);
        mRecommendListView = (ProgramHorizontalListView) view.findViewById(R.id.recommend_programs);
        mSeriesProgramsListView = (ProgramHorizontalListView) view.findViewById(R.id.series_programs_list);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * Episode path: acts only in special mode with a non-null list. Selection, title and scrolling
     * are applied only on the first fill, so later refreshes keep the user's scroll. With 5
     * episodes and position 3, episode 3 is selected and the list scrolls to it. With position 5,
     * nothing is selected but the scroll is still posted.
     */
    public void setContentData(List<Episode> episodes, final int position) {
        if (mForSpecial && episodes != null) {
            LogUtil.d("ProgramInfoActivity", "setContentData");
            mEpisodes = episodes;
            if (mVarietyEpisodeAdapter == null) {
                LogUtil.d("ProgramInfoActivity", "setContentData new adapter");
                final int divider = ScaleUtil
                        .scaleDimension(getResources().getDimensionPixelSize(R.dimen.dip_27));
                mVarietyEpisodeAdapter = new VarietyProgramAdapter(mContext,
                        ImageFetcher.getProgramInfoImageFetcher(mContext));
                mSeriesProgramsListView.setDividerWidth(divider);
                mSeriesProgramsListView.setAdapter(mVarietyEpisodeAdapter);
                mSeriesProgramsListView.setOnItemClickListener(this);
                mSeriesProgramsListView.setDrawShadow(true);
                mSeriesProgramsListView.setShadowView(R.id.variety_program_item_panel);
            }
            // Read before setItems, because afterwards the adapter is no longer empty.
            boolean isInit = mVarietyEpisodeAdapter.isEmpty();
            mVarietyEpisodeAdapter.setItems(mEpisodes);
            
            if (isInit) {
                if (CollectionUtil.isNotEmpty(mEpisodes) && 0 <= position
                        && position < mEpisodes.size()) {
                    mVarietyEpisodeAdapter.setSelectedItem(mEpisodes.get(position));
                }

                mTitle.setText(R.string.pi_all_program);
                mTitle.setVisibility(View.VISIBLE);
                mSeriesProgramsListView.setVisibility(View.VISIBLE);
                
                // Posted so the scroll runs after the list has laid out its new items.
                mSeriesProgramsListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mSeriesProgramsListView.scrollToPositionOffset(position);
                        mSeriesProgramsListView.setRecordSelection(position);
                    }
                });
            }
        }
    }
    
    /**
     * Recommend path: ignored in special mode or when the list is empty. Every call replaces the
     * items and shows the title, then handles any pending focus request.
     */
    public void setContentData(EpisodeList<ProgramInfo> recommends) {
        if (!mForSpecial && !CollectionUtil.isEmpty(recommends)) {
            if (mRecommendAdapter == null) {
                final int divider = ScaleUtil
                        .scaleDimension(getResources().getDimensionPixelSize(R.dimen.recommend_divider_width));
                mRecommendAdapter = new RecommendProgramAdapter(getActivity(),
                        ImageFetcher.getProgramInfoImageFetcher(ApplicationInfo.sContext));
                mRecommendListView.setAdapter(mRecommendAdapter);
                mRecommendListView.setDividerWidth(divider);
                mRecommendListView.setDrawShadow(true);
                mRecommendListView.setShadowView(R.id.program_poster);
                mRecommendListView.setOnItemClickListener(this);
            }
            // Clearing first makes sure that old recommendations are not kept next to the new
            // ones.
            mRecommendAdapter.clearItems();
            mRecommendAdapter.setItems(recommends);
            
            mTitle.setText(R.string.pop_recommend);
            mTitle.setVisibility(View.VISIBLE);
            mRecommendListView.setVisibility(View.VISIBLE);
            
            checkToSetFocus();
        }
    }
    
    public void checkToSetFocus() {
        if (mNeedFocusWhenLoad) {
            mNeedFocusWhenLoad = false;
            // Posted so focus is requested once the list has been laid out.
            mRecommendListView.post(new Runnable() {
                @Override
                public void run() {
                    mRecommendListView.requestFocus();
                }
            });
        }
    }
    /**
     * May run before the view exists. The flag then stays set until recommend data calls
     * checkToSetFocus.
     */
    public void onProgramLoadFail() {
        mNeedFocusWhenLoad  = true;
        if (mRecommendListView != null) {
            checkToSetFocus();
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent view decides which list was clicked. A recommend click records path
        // statistics with the current title text and the position before notifying the controller.
        if (parent.equals(mRecommendListView)) {
            if (mController != null) {
                ProgramInfo recommend = (ProgramInfo) mRecommendAdapter.getItem(position);
                PathStatistics.getInstance().setEntranceNeedPop(true);
                PathStatistics.getInstance().handleForInfoActivity(mTitle.getText()+"", position);
                mController.onRecommendClick(ITEM_TYPE_RECOMMEND, recommend, position);
            }
        } else if (parent.equals(mSeriesProgramsListView)) {
            if (mController != null) {
                // Series clicks pass no program, only the position. The selected episode is
                // updated after a bounds check, even when there is no controller.
                mController.onRecommendClick(ITEM_TYPE_SERIES_PROGRAM, null, position);
            }
            if (CollectionUtil.isNotEmpty(mEpisodes) && 0 <= position && position < mEpisodes.size()) {
                mVarietyEpisodeAdapter.setSelectedItem(mEpisodes.get(position));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
