/*
 * Container that pairs a ZoneLabelsScrollView of label items with a down-arrow icon. It forwards
 * label data and the click listener to the scroll view. It also listens to the scroll view's state
 * and keeps the icon shown until the labels are scrolled to the bottom. Both children are looked
 * up once after inflation, so the forwarding methods need the layout inflated first.
 */
package com.alvilin.dramevo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.zone.model.ItemList.Item;

import com.alvilin.base.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

import java.util.ArrayList;

public class ZoneLabelsLayout extends ScaleLayoutParamsRelativeLayout
  implements ZoneLabelsScrollView.ScrollStateListener {
  private ZoneLabelsScrollView mFilterScrollView;
  private ImageView mDownIcon;

  public ZoneLabelsLayout(Context context) {
    super(context, null);
  }

  public ZoneLabelsLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private void initView() {
    mFilterScrollView =
        (ZoneLabelsScrollView) findViewById(R.id.zone_home_filter_scrollview);
    mDownIcon =
        (ImageView) findViewById(R.id.zone_label_down_icon);
    mFilterScrollView.setOnScrollListener(this);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    initView();
  }

  public void setFilterLabelDatas(ArrayList<Item> mLabels) {
    mFilterScrollView.setFilterLabelDatas(mLabels);
  }

  public void setOnItemClickListener(OnClickListener listener) {
    mFilterScrollView.setOnItemClickListener(listener);
  }

  public Item getFirstLabelListItem() {
    return mFilterScrollView.getFirstLabelListItemData();
  }

  public ZoneLabelItemView getFirstLabelListView() {
    return mFilterScrollView.getFirstLabelListView();
  }

  @Override
  public void onScrolled(boolean atTop, boolean atBottom) {
    // atTop is ignored; the icon is hidden only at the bottom.
    if (atBottom) {
      mDownIcon.setVisibility(View.INVISIBLE);
    } else {
      mDownIcon.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onCheckShowComplete(boolean complete) {
    // Only a true report shows the icon; false leaves its visibility unchanged.
    if (complete) {
      mDownIcon.setVisibility(View.VISIBLE);
    }
  }
}
