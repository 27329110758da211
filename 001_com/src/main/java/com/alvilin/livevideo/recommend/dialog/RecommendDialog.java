/*
 * A bottom-anchored, full-width dialog that lists recommended programs in a horizontal, centered
 * RecyclerView and reports views and clicks to analytics. init builds the view and the adapter,
 * and it must run before setData, which fills the adapter. show then reports a view event each
 * time the dialog opens. Tapping an item goes through RecommendDialogClickListener, which opens
 * the program, dismisses the dialog and calls reportClick.
 */
package com.alvilin.livevideo.recommend.dialog;

import app.time.TimeService;
import com.alvilin.livevideo.R;
import app.display.scale.ScaleUtil;

import android.app.Dialog;
import android.content.Context;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.util.UmengUtil;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.launcher.pay.CenterLinearLayoutManager;
import com.alvilin.launcher.pay.CenterRecyclerView;
import com.alvilin.livevideo.recommend.RecommendAdapter;
import com.alvilin.livevideo.recommend.model.RecommendProgram;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendDialog extends Dialog
{
    private CenterRecyclerView mCenterRecyclerView;
    private RecommendAdapter mRecommendDialogAdapter;
    /**
     * Application context taken in the constructor; it is package-private so
     * RecommendDialogClickListener can read it.
     */
    Context mContext;
    private List<RecommendProgram> mRecommendPrograms;

    public RecommendDialog(@NonNull Context context)
    {
        super(context, R.style.RecommendDialog);
        mContext = context.getApplicationContext();
    }

    public void init()
    {
        // The inflater comes from the dialog's own themed context, while the RecyclerView helpers
        // below are built with mContext.
        LayoutInflater inflate = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.back_recommend_dialog, null);
        mCenterRecyclerView = (CenterRecyclerView) view.findViewById(R.id.recommend_recyclerView);
        CenterLinearLayoutManager linearLayoutManager = new CenterLinearLayoutManager(mContext, mCenterRecyclerView);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.HORIZONTAL);
        itemDecoration.setDrawable(mContext.getResources().getDrawable(R.drawable.recommend_item_rv_space));
        mCenterRecyclerView.addItemDecoration(itemDecoration);

        mRecommendDialogAdapter = new RecommendAdapter(mContext);
        mRecommendDialogAdapter.setOnItemClickListener(new RecommendDialogClickListener(this));
        mCenterRecyclerView.setAdapter(mRecommendDialogAdapter);
        mCenterRecyclerView.setLayoutManager(linearLayoutManager);

        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);

        // The window spans the screen width, is anchored to the bottom and gets a height scaled by
        // ScaleUtil; touching outside cancels it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ScaleUtil.scaleHeight(434);
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.RecommendDialogAnimation);
        setCanceledOnTouchOutside(true);
    }

    public void scrollToPosition(int dataPos)
    {
    }

    /**
     * Needs init first, because mRecommendDialogAdapter is created there; notifyDataSetChanged
     * rebinds the whole list.
     */
    public void setData(List<RecommendProgram> recommendPrograms)
    {
        mRecommendPrograms = recommendPrograms;
        mRecommendDialogAdapter.setPrograms(mRecommendPrograms);
        mRecommendDialogAdapter.notifyDataSetChanged();
    }

    private void report()
    {
        Map<String, String> paramsMap = UmengUtil.getCommonParams();
        UmengUtil.report("back_recommend", paramsMap);
        final String statId = "0010.0001.0001.0001";
        report(statId);
    }

    /**
     * The int category is sent as text under category_id, so 12 becomes "12".
     */
    void reportClick(RecommendProgram program)
    {
        Map<String, String> paramsMap = UmengUtil.getCommonParams();
        paramsMap.put("category_id", "" + program.category);
        UmengUtil.report("back_recommend_click", paramsMap);
        final String statId = "0010.0001.0001.0002";
        report(statId);
    }

    /**
     * session_id is statId with the current TimeService time appended. A RemoteException from the
     * backend is printed and the event is dropped.
     */
    private void report(String statId)
    {
        Map<String, String> params = new HashMap<>();
        params.put("session_id", statId + TimeService.getTime());
        params.put("stat_id", statId);
        StatisticUtils.appendBasicInfo(params);
        try {
            AlvilinApplication.getBackend().onSessionEvent(params);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show()
    {
        // The view report follows super.show(), so it is sent on every show, including repeated
        // shows of the same instance.
        super.show();
        report();
    }
}
