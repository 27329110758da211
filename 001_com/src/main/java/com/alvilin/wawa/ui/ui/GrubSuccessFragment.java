/*
 * Lists GrubItem records in a horizontal TV-focus list through a shared GrubSuccessController, set
 * up the same way as GrubFragment. View creation asks the controller for data, and updateData
 * appends each batch it returns. The host activity is cast to DeliveryCountView on attach.
 * HistoryActivity calls checkData() after the delivery screen closes, which drops the adapter and
 * requests again from the start. The view interface's checkData(int) empties the list when given a
 * count of zero.
 */
package com.alvilin.wawa.ui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import app.display.scale.ScaleUtil;
import com.alvilin.wawa.ui.model.GrubItem;
import com.alvilin.wawa.ui.adapter.GrubSuccessAdapter;
import com.alvilin.wawa.ui.controller.GrubSuccessController;
import com.alvilin.wawa.ui.view.DeliveryCountView;
import com.alvilin.wawa.ui.view.GrubSuccessView;
import com.alvilin.wawa.widget.LoadingView;
import com.alvilin.wawa.widget.tvrecycleview.TVRecyclerView;
import com.alvilin.wawa.widget.tvrecycleview.decoration.SpaceItemDecoration;
import com.alvilin.wawa.widget.tvrecycleview.layoutmanager.TVLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class GrubSuccessFragment extends Fragment implements GrubSuccessView, TVRecyclerView.OnLoadMoreListener {

    private static final String TAG = "GrubSuccessFragment";

    private TVRecyclerView mListView;

    private GrubSuccessAdapter rvAdapter;

    private TextView mTvNodata;

    private LoadingView mLoadingView;

    private TVLinearLayoutManager linearLayoutManager;

    private List<GrubItem> data = new ArrayList<GrubItem>();

    private List<GrubItem> mList;

    private GrubSuccessController mController;

    private String mUserId;

    private DeliveryCountView mApplyDeliveryView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // DeliveryCountView; HistoryActivity implements it.
        mApplyDeliveryView = (DeliveryCountView) activity;
        Log.i(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "grub onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "grub onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "grub onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "grub onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "grub onStop");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView-->");
        View view = inflater.inflate(R.layout.wawa_activity_fragment_grub_success, container,
                false);
        mListView = (TVRecyclerView) view.findViewById(R.id.recyclerview_linear_list);
        mTvNodata = (TextView) view.findViewById(R.id.history_grub_success_no_data);
        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);
        // The list is fully configured before initData, which may set an adapter or start a
        // request at once.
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
        mListView.addItemDecoration(new SpaceItemDecoration(ScaleUtil.scaleSize(32),
                ScaleUtil.scaleSize(32)));
        mListView.setOnLoadMoreListener(this);
    }

    private void initData() {
        Bundle arguments = getArguments();
        mUserId = arguments.getString("user_id");
        mController = GrubSuccessController.getInstance();
        mController.attachView(this);
        mController.init();
        // If the adapter still holds items from before the view was rebuilt, it is reattached and
        // no request is sent.
        if (rvAdapter != null && rvAdapter.getDataSize() > 0) {
            if (mLoadingView.getVisibility() == View.VISIBLE) {
                mLoadingView.setVisibility(View.GONE);
            }
            mListView.setAdapter(rvAdapter);
        } else {
            // Otherwise the controller is reset and then asked for this user's records.
            mController.reset();
            mController.requestData(mUserId);
        }
    }

    /**
     * 检查数据是不是有更新
     */
    public void checkData() {
        // mController stays null until onCreateView has run initData, so a call before the view
        // exists does nothing.
        if (mController != null) {
            if (rvAdapter != null) {
                // The adapter is cleared and set to null, so the next updateData builds a new one
                // instead of appending to the old rows. The no-data label is hidden with INVISIBLE
                // until the reply decides it.
                rvAdapter.clearData();
                rvAdapter = null;
                mTvNodata.setVisibility(View.INVISIBLE);
            }
            mController.reset();
            mController.requestData(mUserId);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint:" + isVisibleToUser);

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
            // On a first batch the focused position is reset to -1, so focus does not keep an
            // index from the earlier contents.
            mListView.setCurrentFocusedItemPosition(-1);
        }
        data.addAll(list);
        // After checkData() has set the adapter to null, this branch builds and attaches a fresh
        // one.
        if (rvAdapter == null) {
            rvAdapter = new GrubSuccessAdapter(getActivity(), list);
            mListView.setAdapter(rvAdapter);
        } else {
            rvAdapter.addData(list);
        }
        // Fewer than 10 items ends load-more: a batch of 3 turns it off, while a full batch of 10
        // keeps it on.
        if (list.size() < 10) {//判断没有更多数据了
            mListView.setLoadMoreComplete(true);
        }
    }


    @Override
    public void checkData(int size) {
        Log.i(TAG, "检查数据大小==" + size);
        // Only a size of 0 with an existing adapter empties the list and shows the no-data label;
        // any other size leaves the list as it is.
        if (size == 0 && rvAdapter != null) {
            rvAdapter.clearData();
            mTvNodata.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadMore() {
        // The same user id is sent again; the controller decides what the next batch holds.
        mController.requestData(mUserId);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "执行ondestory");
        super.onDestroy();
        // Releases the shared controller after the fragment is destroyed; initData attaches it
        // again on a new view.
        mController.release();
    }

}
