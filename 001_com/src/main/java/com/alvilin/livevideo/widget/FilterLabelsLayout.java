/*
 * Wraps a FilterLabelsScrollView and a down icon, forwarding label data, the click listener and
 * first-label lookups to the scroll view. The icon is shown or hidden from the scroll view's
 * callbacks. Both views are looked up in onFinishInflate, so the forwarding methods need inflation
 * to have finished.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.base.R;
import com.alvilin.livevideo.program.model.RecommendList.RecommendItem;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

import java.util.ArrayList;

public class FilterLabelsLayout extends ScaleLayoutParamsRelativeLayout implements
        FilterLabelsScrollView.ScrollStateListener{

    private FilterLabelsScrollView mFilterScrollView;
    private ImageView mDownIcon;

    public FilterLabelsLayout(Context context) {
        super(context, null);
    }

    public FilterLabelsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initView() {
        mFilterScrollView = (FilterLabelsScrollView) findViewById(R.id.filter_labels_item_group);
        mDownIcon = (ImageView) findViewById(R.id.filter_labels_down_icon);
        // Registering here routes the scroll view's state changes into onScrolled and
        // onCheckShowComplete.
        mFilterScrollView.setOnScrollListener(this);
    }

    public void setFilterLabelDatas(ArrayList<RecommendItem> mFilterLabelDatas) {
        mFilterScrollView.setFilterLabelDatas(mFilterLabelDatas);
    }

    public void setOnItemClickListener(OnClickListener listener) {
        mFilterScrollView.setOnItemClickListener(listener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    public FilterLabelItemView getFirstLabelListView() {
        return mFilterScrollView.getFirstLabelListView();
    }
    public RecommendItem getFirstLabelListItem() {
        return mFilterScrollView.getFirstLabelListItemData();
    }

    @Override
    public void onScrolled(boolean isFromLeft, boolean isToRight) {
        // The icon hides once the scroll reports reaching the right end and shows otherwise;
        // isFromLeft is ignored.
        if (isToRight) {
            mDownIcon.setVisibility(View.INVISIBLE);
        } else {
            mDownIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckShowComplete(boolean showState) {
        // Only a true state shows the icon; false leaves its visibility as it was.
        if (showState) {
            mDownIcon.setVisibility(View.VISIBLE);
        }
    }

}
