/*
 * Vertical scroll view that builds one ZoneLabelItemView per label Item inside a LinearLayout
 * container, then checks and focuses one of them. It reports scroll position to a
 * ScrollStateListener. Top and bottom are judged with a 10-pixel tolerance against the container's
 * measured height. Reaching the bottom sets a flag that stops onMeasure from sending show-complete
 * reports until a later scroll leaves the bottom.
 */
package com.alvilin.dramevo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.zone.model.ItemList.Item;

import app.display.scale.ScaleUtil;

import com.alvilin.base.R;

import java.util.ArrayList;

public class ZoneLabelsScrollView extends ScrollView {
  private LayoutInflater mInflater;

  private LinearLayout mFiltersContainer;
  private int mTopMargin;
  private int mBottomMargin;
  private int mHeight;
  private boolean mIsScrollToBottom = false;
  private ScrollStateListener mScrollListener;
  private static final int SCROLL_OFFSET = 10;
  private OnClickListener mOnClickListener;
  private ZoneLabelItemView mFirstFocus = null;
  private Item mFirstFocusItemData = null;

  public ZoneLabelsScrollView(Context context) {
    super(context);
  }

  public ZoneLabelsScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ZoneLabelsScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    mInflater = LayoutInflater.from(getContext());
    mFiltersContainer =
        (LinearLayout) findViewById(R.id.zone_home_filter_view_container);
    mTopMargin =
        (int) getResources().getDimension(R.dimen.zone_channel_filter_item_margin_top);
    // Each dimension is read from resources and passed through ScaleUtil.scaleSize before use as
    // item height or margin.
    mTopMargin = ScaleUtil.scaleSize(mTopMargin);
    mBottomMargin =
        (int) getResources().getDimension(R.dimen.zone_channel_filter_item_margin_bottom);
    mBottomMargin = ScaleUtil.scaleSize(mBottomMargin);
    mHeight =
        (int) getResources().getDimension(R.dimen.zone_channel_filter_item_height);
    mHeight = ScaleUtil.scaleSize(mHeight);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Exceptions from measuring are printed and swallowed, so the listener is still notified
    // afterwards.
    try {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (mScrollListener != null) {
      if (!mIsScrollToBottom) {
        mScrollListener.onCheckShowComplete(isShowComplete());
      }
    }
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (mScrollListener != null) {
      mScrollListener.onScrolled(isScrollToTop(t), isScrollToBottom(t));
    }
  }

  private boolean isScrollToTop(int actualY) {
    boolean isScrollToTop = actualY < SCROLL_OFFSET;
    return isScrollToTop;
  }

  private boolean isScrollToBottom(int actualY) {
    // Example: view height 500, container 800, scroll 295 gives 500 + 295 + 10 = 805 > 800, which
    // counts as the bottom.
    if (getMeasuredHeight() + actualY + SCROLL_OFFSET > mFiltersContainer
        .getMeasuredHeight()) {
      mIsScrollToBottom = true;
      return true;
    } else {
      mIsScrollToBottom = false;
    }
    return false;
  }

  private boolean isShowComplete() {
    int height = getMeasuredHeight();
    int containerHeight = mFiltersContainer.getMeasuredHeight();
    // True when the content is at least 10 pixels taller than the view, e.g. view 500 and
    // container 510 or more; an unmeasured view of height 0 gives false.
    if (height > 0 && height + SCROLL_OFFSET <= containerHeight) {
      return true;
    }

    return false;
  }

  public void setFilterLabelDatas(ArrayList<Item> mLabels) {
    initFilterLabelsView(mLabels);
    setItemViewFocus();
  }

  public void setOnItemClickListener(OnClickListener listener) {
    // Attached to each item as it is created, so it must be set before setFilterLabelDatas; items
    // already added keep the earlier listener.
    mOnClickListener = listener;
  }

  @SuppressLint("InflateParams")
  private void addLabelListItemView(final Item item) {
    ZoneLabelItemView view =
        (ZoneLabelItemView) mInflater.inflate(R.layout.zone_label_grid_item,
            null);
    view.setText(item.title);
    FrameLayout.LayoutParams layoutParams =
        new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeight);
    layoutParams.topMargin = mTopMargin;
    layoutParams.bottomMargin = mBottomMargin;
    layoutParams.gravity = Gravity.CENTER;
    view.setLayoutParams(layoutParams);
    // The Item is stored as the view's tag, so a click handler can read which label was clicked.
    view.setTag(item);
    view.setOnClickListener(mOnClickListener);
    mFiltersContainer.addView(view);
    // Search items are added but never chosen for focus. The first other item becomes the default,
    // and any later item with focus 1 replaces it. Example: search, A, B with focus 1, C with
    // focus 1 picks C.
    if ("search".equals(item.action)) {
      return;
    }
    if (mFirstFocus == null) {
      mFirstFocus = view;
      mFirstFocusItemData = item;
      return;
    }
    if (item.focus == 1) {
      mFirstFocus = view;
      mFirstFocusItemData = item;
    }
  }

  private void setItemViewFocus() {
    if (mFirstFocus != null) {
      mFirstFocus.setChecked(true);
      mFirstFocus.requestFocus();
    }
  }

  private void initFilterLabelsView(ArrayList<Item> mLabels) {
    if (mLabels != null) {
      // Views are appended without clearing the container or the chosen item, so a second call
      // adds to the existing labels; a null list adds nothing.
      for (Item item : mLabels) {
        addLabelListItemView(item);
      }
    }
  }

  public void setOnScrollListener(ScrollStateListener scrollListener) {
    mScrollListener = scrollListener;
  }

  public Item getFirstLabelListItemData() {
    return mFirstFocusItemData;
  }

  public ZoneLabelItemView getFirstLabelListView() {
    return mFirstFocus;
  }

  public interface ScrollStateListener {
    void onScrolled(boolean atTop, boolean atBottom);

    void onCheckShowComplete(boolean complete);
  }

}
