package com.alvilin.livevideo;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.livevideo.adapter.holder.AppRecommendAdapter;

import java.util.List;

/**
 * AppRecommendActivity's list message (0x100): its obj, the merged app list, fills the grid, whose
 * adapter is made on the first list; the spinner goes.
 */
class AppRecommendHandler extends Handler {
    final AppRecommendActivity activity;

    AppRecommendHandler(AppRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (msg.what != 0x100) {
            return;
        }
        activity.mItemsList = (List<AppItemInfo>) msg.obj;
        if (activity.mAppGridAdapter == null) {
            activity.mAppGridAdapter = new AppRecommendAdapter(activity, activity.mAppGridView);
            activity.mAppGridAdapter.setItems(activity.mItemsList);
            activity.mAppGridView.setAdapter(activity.mAppGridAdapter);
        } else {
            activity.mAppGridAdapter.setItems(activity.mItemsList);
            activity.mAppGridAdapter.notifyDataSetChanged();
        }
        activity.mLoadingView.setVisibility(View.GONE);
    }
}
