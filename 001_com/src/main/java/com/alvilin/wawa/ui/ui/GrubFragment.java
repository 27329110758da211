/*
 * Lists GrubItem records in a horizontal TV-focus RecyclerView and pages through them with a
 * shared GrubController. onCreateView wires up the list and shows the spinner. It then either
 * reattaches an adapter that still holds items or asks the controller for data. The controller
 * answers through updateData, and reaching the end of the list calls onLoadMore for more. The user
 * id comes from the "user_id" argument that HistoryActivity sets, and the controller is released
 * in onDestroy.
 */
package com.alvilin.wawa.ui.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import app.display.scale.ScaleUtil;
import com.alvilin.wawa.ui.model.GrubItem;
import com.alvilin.wawa.ui.adapter.GrubAdapter;
import com.alvilin.wawa.ui.controller.GrubController;
import com.alvilin.wawa.ui.view.GrubView;
import com.alvilin.wawa.widget.LoadingView;
import com.alvilin.wawa.widget.tvrecycleview.TVRecyclerView;
import com.alvilin.wawa.widget.tvrecycleview.decoration.SpaceItemDecoration;
import com.alvilin.wawa.widget.tvrecycleview.layoutmanager.TVLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class GrubFragment extends Fragment implements GrubView, TVRecyclerView.OnLoadMoreListener {

    private static final String TAG = "GrubFragment";

    private TVRecyclerView mListView;

    private GrubAdapter rvAdapter;

    private TextView mTvNodata;

    private LoadingView mLoadingView;

    private TVLinearLayoutManager linearLayoutManager;

    private List<GrubItem> data = new ArrayList<GrubItem>();

    private List<GrubItem> mList;

    private GrubController mController;

    private String mUserId;

    private MessageHandler mHandler;

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "grub onDetach");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "grub onActivityCreated");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "grub onCreateView");
        View view = inflater.inflate(R.layout.wawa_activity_fragment_grub, container, false);

        mListView = (TVRecyclerView) view.findViewById(R.id.recyclerview_linear_list);
        mTvNodata = (TextView) view.findViewById(R.id.history_grub_no_data);
        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);

        // The list gets its layout manager and load-more listener before initData, because
        // initData may attach an adapter or start a request straight away.
        initListView();
        //检查菊花是不是隐藏
        if (mLoadingView.getVisibility() == View.GONE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        initData();
        return view;
    }

    private void initListView() {
        data = new ArrayList<>();
        mListView.setHasFixedSize(true);
        linearLayoutManager = new TVLinearLayoutManager(getActivity().getApplicationContext(),
                TVLinearLayoutManager.HORIZONTAL, false);
        mListView.setLayoutManager(linearLayoutManager);
        // Both spacing values are 32 passed through ScaleUtil.scaleSize, so item gaps follow the
        // display scale.
        mListView.addItemDecoration(new SpaceItemDecoration(ScaleUtil.scaleSize(32),
                ScaleUtil.scaleSize(32)));
        mListView.setOnLoadMoreListener(this);
    }

    private void initData() {
        Bundle arguments = getArguments();
        // HistoryActivity always sets a bundle holding user_id before adding this fragment.
        mUserId = arguments.getString("user_id");
        mController = GrubController.getInstance();
        // The fragment is attached to the shared controller before init and before any request, so
        // results come back to this view.
        mController.attachView(this);
        mController.init();
        // An adapter that still holds items means the view was rebuilt while this fragment
        // instance kept its data. The old adapter is reattached instead of fetching again.
        if (rvAdapter != null && rvAdapter.getDataSize() > 0) {

            if (mLoadingView.getVisibility() == View.VISIBLE) {
                mLoadingView.setVisibility(View.GONE);
            }
            mListView.setAdapter(rvAdapter);
        } else {
            // With no data yet, the controller is reset first and then asked for this user's
            // records.
            mController.reset();
            mController.requestData(mUserId);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint:" + isVisibleToUser);
    }

    private final class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

        }
    }


    @Override
    public void updateData(List<GrubItem> list, boolean isFirst) {
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (list == null) {//没有获取到数据
            if (isFirst) {//第一次获取数据
                mTvNodata.setVisibility(View.VISIBLE);
            }
            mListView.setLoadMoreComplete(true);
            return;
        }
        if (isFirst) {
            if (list.size() == 0) {
                mTvNodata.setVisibility(View.VISIBLE);
            } else {
                if (mTvNodata.getVisibility() == View.VISIBLE) {
                    mTvNodata.setVisibility(View.GONE);
                }
            }
        }
        Log.i(TAG, "更新数据之前的data add list to data:" + data.size());
        data.addAll(list);
        Log.i(TAG, "更新数据之后  add list to data:" + data.size());
        // The first non-null batch creates the adapter with that list. Later batches are appended
        // through addData.
        if (rvAdapter == null) {
            rvAdapter = new GrubAdapter(getActivity(), list);
            mListView.setAdapter(rvAdapter);
        } else {
            rvAdapter.addData(list);
        }
        // A batch is treated as complete at 10 items. A batch of 7 turns load-more off for good,
        // while a batch of 10 leaves it on, so the next scroll to the end asks for more.
        if (list.size() < 10) {//判断没有更多数据了
            mListView.setLoadMoreComplete(true);
        }
    }

    @Override
    public void onLoadMore() {
        Log.i(TAG, "加载更多数据:");
        // Each load-more asks the controller again with the same user id; which items come back is
        // up to the controller.
        mController.requestData(mUserId);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "grub onDestroy");
        super.onDestroy();
        // The shared controller is released after super.onDestroy; initData attaches it again if
        // the fragment is created anew.
        mController.release();
    }


}
