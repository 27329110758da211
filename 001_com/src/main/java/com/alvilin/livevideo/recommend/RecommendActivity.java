/*
 * Screen that lists recommended programs in a horizontal, centered list and reports its display
 * under a play-completed event. onCreate builds the views, adapter and presenter in that order,
 * then asks the presenter to request recommendations using the category and program ids from the
 * intent. With no network it finishes at once. Results arrive through update from the network
 * callback and are posted to the UI thread. Display and item clicks are each reported both through
 * UmengUtil and as a backend session event.
 */
package com.alvilin.livevideo.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;

import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.util.UmengUtil;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.launcher.pay.CenterLinearLayoutManager;
import com.alvilin.launcher.pay.CenterRecyclerView;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.recommend.model.RecommendProgram;

import app.time.TimeService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendActivity extends AlvilinActivity implements RecommendView {

    /**
     * Intent extra key for the category id that is sent in the recommendation request.
     */
    public static final String EXTRA_CATEGORY_ID = "EXTRA_CATEGORY_ID";

    /**
     * Intent extra key for the program id that is sent in the recommendation request.
     */
    public static final String EXTRA_PROGRAM_ID  = "EXTRA_PROGRAM_ID";

    RecommendAdapter      mRecommendAdapter;

    /**
     * Filled by the presenter's constructor through setPresenter, not assigned directly in this
     * class.
     */
    private RecommendPresenter    mPresenter;

    private CenterRecyclerView mCenterRecyclerView;


    /**
     * Must run after initView, because it uses mCenterRecyclerView, which initView looks up.
     */
    private void init() {
        mRecommendAdapter = new RecommendAdapter(this);
        mRecommendAdapter.setOnItemClickListener(new AdapterClickListener(this));
        LinearLayoutManager linearLayoutManager = new CenterLinearLayoutManager(this, mCenterRecyclerView);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCenterRecyclerView.setLayoutManager(linearLayoutManager);
        mCenterRecyclerView.setAdapter(mRecommendAdapter);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.recommend_item_rv_space));
        mCenterRecyclerView.addItemDecoration(divider);
    }

    /**
     * The instance is not stored here; its constructor calls setPresenter, which keeps the
     * reference in mPresenter.
     */
    private void initContract() {
        new RecommendPresenterImpl(getApplicationContext(), this);
    }


    /**
     * Needs initContract to have run so that mPresenter is set. Missing extras come through as
     * null and go into the request URL as is.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String categoryId = intent.getStringExtra(EXTRA_CATEGORY_ID);
        String programId = intent.getStringExtra(EXTRA_PROGRAM_ID);
        ((RecommendPresenterImpl) mPresenter).requestCompleteRecommend(categoryId, programId);
    }

    private void initView() {
        setContentView(R.layout.complete_recommend_layout);
        mCenterRecyclerView = (CenterRecyclerView)findViewById(R.id.recommend_recyclerView);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a network the activity finishes, but report() below still runs, so the display
        // event is sent either way.
        if (SystemUtil.isNetworkConnected(getApplicationContext())) {
            initView();
            init();
            initContract();
            initData();
        } else {
            finish();
        }
        report();
    }


    @Override
    public void update(List<RecommendProgram> programs) {
        // update is called from the OkHttp callback thread, so the view work is handed to the UI
        // thread.
        runOnUiThread(new IntroTextLayoutListener(this, programs));
    }


    @Override
    public void setPresenter(RecommendPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Sends a backend session event whose session id is the stat id plus the current time. A
     * RemoteException is only logged.
     */
    private void report(String monitor) {
        HashMap<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("session_id", monitor + TimeService.getTime());
        eventMap.put("stat_id", monitor);
        StatisticUtils.appendBasicInfo(eventMap);

        try {
            AlvilinApplication.getBackend().onSessionEvent(eventMap);
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }


    private void report() {
        Map<String, String> map = UmengUtil.getCommonParams();
        UmengUtil.report("auto_show_recommend_when_play_completed", map);
        report("0010.0001.0001.0003");
    }

    /**
     * Adds the program's category as a string to the common parameters, then sends the click to
     * both reporting channels.
     */
    final void reportClick(RecommendProgram program) {
        Map<String, String> map = UmengUtil.getCommonParams();
        map.put("category_id", program.category + "");
        UmengUtil.report("recommend_when_play_completed_click", map);
        report("0010.0001.0001.0004");
    }
}
