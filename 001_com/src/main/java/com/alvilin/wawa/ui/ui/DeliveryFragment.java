/*
 * Shows a user's delivery records as a horizontally paged list. `onCreateView` inflates the
 * layout, sets up the list and shows the loading view. `initData` then reads the user id from the
 * arguments, registers this fragment as the callback of the shared `DeliveryController`, and asks
 * it for the first page. Each page comes back through `updateData`, which hides the loading view,
 * appends the page to the adapter and ends paging once a page holds fewer than 10 items.
 * `onLoadMore` asks for the next page, and `onDestroy` releases the controller.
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
import com.alvilin.ui.DisplayUtil;
import com.alvilin.wawa.ui.adapter.DeliveryAdapter;
import com.alvilin.wawa.ui.callback.DeliveryCallback;
import com.alvilin.wawa.ui.controller.DeliveryController;
import com.alvilin.wawa.ui.model.DeliveryItem;
import com.alvilin.wawa.widget.LoadingView;
import com.alvilin.wawa.widget.tvrecycleview.TVRecyclerView;
import com.alvilin.wawa.widget.tvrecycleview.decoration.SpaceItemDecoration;
import com.alvilin.wawa.widget.tvrecycleview.layoutmanager.TVLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 发货界面
 * 展示：发货状态，平台产生的订单号，商品图片
 */
public class DeliveryFragment extends Fragment implements DeliveryCallback,
        TVRecyclerView.OnLoadMoreListener {
    private static final String TAG = "DeliveryFragment";
    private TVLinearLayoutManager linearLayoutManager;
    //view
    private TVRecyclerView mListView;
    private LoadingView mLoadingView;
    private TextView mTvNodata;

    //data
    private DeliveryAdapter rvAdapter;
    /**
     * Collects every page received in `updateData`; it is emptied again in `initListView`.
     */
    private List<DeliveryItem> data = new ArrayList<>();
    private List<DeliveryItem> mList;

    //handler
    private DeliveryHandler mHandler;

    //data controller
    private DeliveryController mController;

    private String mUserId;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wawa_activity_fragment_delivery, container, false);
        mListView = (TVRecyclerView) view.findViewById(R.id.recyclerview_linear_list);
        mTvNodata = (TextView) view.findViewById(R.id.history_delivery_no_data);
        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);
        initListView();
        // The loading view stays visible until the first `updateData` call hides it.
        if (mLoadingView.getVisibility() == View.GONE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        initData();
        return view;
    }

    private void initListView() {
        // Cleared on each view creation, so pages collected before are dropped here.
        data = new ArrayList<>();
        mListView.setHasFixedSize(true);
        // orientation 0: horizontal list
        linearLayoutManager = new TVLinearLayoutManager(
                getActivity().getApplicationContext(), 0, false);
        mListView.setLayoutManager(linearLayoutManager);
        mListView.addItemDecoration(
                new SpaceItemDecoration(DisplayUtil.dpToPx(32), DisplayUtil.dpToPx(32)));
        // Scrolling to the end of the list calls `onLoadMore` through this registration.
        mListView.setOnLoadMoreListener(this);
    }


    private void initData() {
        //userId
        Bundle bundle = getArguments();
        // Arguments carrying "user_id" must be set before the view is created, because this reads
        // them without a null check.
        mUserId = bundle.getString("user_id");
        mController = DeliveryController.getInstance();
        // The callback is registered before `init` and the first request, so that this fragment's
        // `updateData` is already set when results are delivered.
        mController.setCallback(this);
        mController.init();
        getData();
    }
    public void getData() {
        // An adapter that already holds data, which survives as a field when the view is
        // recreated, is attached again without a new request. Otherwise the controller is cleared
        // and the request starts over.
        if (rvAdapter != null && rvAdapter.getDataCount() > 0) {
            if (mLoadingView.getVisibility() == View.VISIBLE) {
                mLoadingView.setVisibility(View.GONE);
            }
            mListView.setAdapter(rvAdapter);
        }
        else {
            mController.clear();
            mController.requestData(mUserId);
        }
    }

    public void resetData() {
        // Dropping the adapter makes the next `updateData` build a fresh one instead of appending
        // to the released one.
        if (rvAdapter != null) {
            rvAdapter.release();
            rvAdapter = null;
        }
        mController.clear();
        mController.requestData(mUserId);
    }

    /**
     * 当该Fragment被添加、显示的时候调用
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint:" + isVisibleToUser);
    }

    /**
     * 更新数据
     * @param list
     * @param firstRequestData  是否是第一页
     */
    @Override
    public void updateData(List<DeliveryItem> list, boolean firstRequestData) {
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
        // A null list ends paging. It shows the no-data text only when it answers the first
        // request.
        if (list == null) {
            if (firstRequestData) {
                mTvNodata.setVisibility(View.VISIBLE);
            }
            mListView.setLoadMoreComplete(true);
        } else {
            if (firstRequestData) {
                if (list.size() == 0) {
                    mTvNodata.setVisibility(View.VISIBLE);
                } else {
                    if (mTvNodata.getVisibility() == View.VISIBLE) {
                        mTvNodata.setVisibility(View.GONE);
                    }
                }
            }
            data.addAll(list);
            if (rvAdapter == null) {
                // The first page builds the adapter; later pages are appended through `addData`.
                rvAdapter = new DeliveryAdapter(getActivity(), list);
                mListView.setAdapter(rvAdapter);
            } else {
                rvAdapter.addData(list);
            }
            // A page of fewer than 10 items counts as the last page. Example: 23 records arrive as
            // pages of 10, 10 and 3, and the third stops load-more. With exactly 20 records, a
            // further request is made; if it returns an empty list, its size 0 is below 10 and
            // stops paging.
            if (list.size() < 10) {
                mListView.setLoadMoreComplete(true);
            }
        }

    }

    @Override
    public void onLoadMore() {
        // Passes the same user id each time; no page argument is given from here.
        mController.requestData(mUserId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared controller when this fragment is destroyed.
        mController.release();
    }

    // Handles no messages yet
    private final class DeliveryHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }

    }
}
