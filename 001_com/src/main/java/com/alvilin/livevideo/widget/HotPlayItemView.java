/*
 * Drives one horizontal row of hot items. It shows the category title and a count label, hosts a
 * horizontal scroll view whose content layout owns the item views, and forwards key presses to
 * that layout. The layout reports selection changes through onItemSelectChanges, which updates the
 * count and scrolls the item into view; the scroll view reports offsets through onScrollChanged,
 * which refreshes images and edge shadows. A static last-selected view, shared by every row, lets
 * a row that gains focus pick the item lined up with the previous row's choice. Preload requests
 * from the layout become URL lists for the owner's PreloadCallback.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.HotCategory;
import com.alvilin.common.api.impl.types.HotItemInfo;
import com.alvilin.common.scroll.ScrollListener;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import app.display.scale.ScaleUtil;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

public class HotPlayItemView extends ScaleLayoutParamsRelativeLayout implements ScrollListener, HotPlayHorizontalRelativeLayoute.ItemSelectionListener{
    private static final String TAG = "HotPlayItemView";
    private TextView mTitleView;
    private TextView mCountInfoView;
    private HotPlayHorizontalScrollView mScrollView;
    private HotPlayHorizontalRelativeLayoute mContentView;
    private View mLeftShadow;
    private View mRightShadow;
    private int mItemCount;
    /**
     * Scaled horizontal item margin; onScrollChanged uses it as the smallest jump in scroll offset
     * that triggers an image refresh.
     */
    private int mRightMargin;
    private int mPaddingLeft;
    /**
     * Scaled width of one item. Position times this plus mPaddingLeft gives an item's left x
     * inside the scrolled content, which is the basis for scrolling, shadows and re-selection.
     */
    private int mItemWidth;
    /**
     * Static, so it is shared by all rows and outlives any one of them: it holds the item last
     * selected in whichever row had focus until onDestory clears it.
     */
    private static View sPrevSelectView;
    private PreloadCallback mPreloadCallback;
    private List<HotItemInfo> mDataItems;
    /**
     * Number of items before or after the current one that preloadImage gathers.
     */
    private static final int PRELOAD_NUM = 5;
    public HotPlayItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public HotPlayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public HotPlayItemView(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The views are found only here, so the other methods need inflation to have finished
        // first; the listeners are registered on the content layout and scroll view right after.
        mTitleView = (TextView) findViewById(R.id.category_textview);
        mCountInfoView = (TextView) findViewById(R.id.category_top_count);
        mScrollView = (HotPlayHorizontalScrollView) findViewById(R.id.scroll_view);
        mContentView = (HotPlayHorizontalRelativeLayoute) findViewById(R.id.content_linear);
        mLeftShadow = findViewById(R.id.shadow_left);
        mRightShadow = findViewById(R.id.shadow_right);
        mContentView.setOnItemSelectChangesLinstener(this);
        mScrollView.setOnScrollChangeCallback(this);
        // Dimensions are read in pixels and passed through ScaleUtil.scaleSize, so all the
        // position math below works in the same scaled units.
        mCountInfoView.setMinWidth(
                ScaleUtil.scaleSize((int) getResources().getDimension(R.dimen.hot_item_count_min_width)));
        mRightMargin = ScaleUtil.scaleSize(getResources()
                .getDimensionPixelSize(R.dimen.hot_item_h_margin));
        mPaddingLeft = ScaleUtil.scaleSize(getResources().getDimensionPixelSize(R.dimen.hot_list_layout_padding_left));
        mItemWidth = ScaleUtil.scaleSize(getResources().getDimensionPixelSize(R.dimen.hot_item_width));
    }
    
    public void setPreloadImageCallback(PreloadCallback callback) {
        mPreloadCallback = callback;
    }

    /**
     * A null category leaves the view untouched; otherwise the title is set and the shadows are
     * refreshed. A null item list keeps the previous count and label, while an empty list sets the
     * label to a zero count but passes nothing to the content layout.
     */
    public void setData(HotCategory category) {
        if (category != null) {
            mTitleView.setText(category.name);
            mDataItems = category.items; 
            if (mDataItems != null) {
                mItemCount = mDataItems.size();
                String info = getResources().getString(R.string.hotlist_size, mItemCount);
                mCountInfoView.setText(info);
                if (!mDataItems.isEmpty()) {
                    mContentView.setData(mDataItems, category.name);
                }
            }
            refreshShadow();
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // notifySelectStateChange runs first, so changeTitle reads the index after any
        // re-selection made there; losing focus passes -1, which restores the total-count text.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        notifySelectStateChange(gainFocus);
        if(gainFocus){
            changeTitle(mContentView.getCurrentSelectIndex());
        }else{
            changeTitle(-1);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both key callbacks return whatever the content layout returns, so this row consumes a
        // key only when that layout does.
        return mContentView.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mContentView.onKeyUp(keyCode, event);
    }
    
    private void scrollView(HotItemView itemView, int baseOffsetDistance) {
        if (itemView != null) {
            // itemScrollY holds the item's left x in the content. Example: with mItemWidth 200,
            // mPaddingLeft 40 and position 3 it is 640; at scrollX 700 the offset is -60, below
            // the padding, so the row scrolls by -100 and the item lands 40 from the left edge. If
            // the item's right edge passes the screen width, the row scrolls by one full item
            // width instead.
            int itemScrollY = itemView.getData().position * mItemWidth + mPaddingLeft; 
            int scrollOffset = itemScrollY - mScrollView.getScrollX();
            int dis = 0;
            if (scrollOffset < mPaddingLeft) {
                dis = scrollOffset - mPaddingLeft;
            } else if (scrollOffset + mItemWidth > ApplicationInfo.sWidthPixels) {
                dis = mItemWidth;
            }
            // baseOffsetDistance is added on top; the only caller here passes 0.
            mScrollView.scrollBy(dis + baseOffsetDistance, 0);
        }
    }
    
    /**
     * An in-range position shows a one-based current/total count with the current number colored
     * through Html.fromHtml, so position 2 of 10 reads 3/10; -1 or any other out-of-range value
     * falls back to the plain total.
     */
    private void changeTitle(int position) {
        if (position >= 0 && position < mItemCount) {
            String info = "<font color='#f1614b'>" + (position + 1) +"</font>" + "/" + mItemCount;
            mCountInfoView.setText(Html.fromHtml(info));
        } else {
            String info = getResources().getString(R.string.hotlist_size, mItemCount);
            mCountInfoView.setText(info);
        }
    }
    
    /**
     * On gain with a previous selection, it compares the screen x of the previous and the current
     * selected views, picks the item in this row nearest the previous one, and scrolls so that
     * item sits where the previous one did. With no previous view, or when the computed index is
     * past the end, it only marks the current view selected. On loss it only clears the selected
     * state.
     */
    public void notifySelectStateChange(boolean show) {
        LogUtil.i(TAG, "notifySelectStateChange show = " + show);
        HotItemView selectView = mContentView.getCurrentSelectView();
        if (selectView == null){
            LogUtil.i(TAG, "notifySelectStateChange selectView is null");
        } else {
            if (show) {
                int itemWidth = mItemWidth;
                int[] loc = new int[2];
                int[] loc2 = new int[2];
                if (sPrevSelectView != null) {
                    sPrevSelectView.getLocationOnScreen(loc);
                    selectView.getLocationOnScreen(loc2);
                    // offsect is the previous view's screen x minus the current one's; a positive
                    // value means the target lies to the right. With item width 200, offsect 450
                    // gives moveCount 2 and remainder 50, which is not over half, so the item two
                    // to the right is chosen and the row scrolls by -50 to align it. Offsect 550
                    // gives remainder 150, so three to the right and a scroll of +50.
                    int offsect = loc[0] - loc2[0];
                    LogUtil.i(TAG, "itemWidth = " + itemWidth + "; offsect = " + offsect);
                    int dis = 0;
                    int sel = 0;
                    int position = selectView.getData().position;
                    if (offsect >= 0) {
                        int moveCount = offsect / itemWidth;
                        int t = offsect % itemWidth;
                        if (t > itemWidth / 2) {
                            sel = position + moveCount + 1;
                            dis = itemWidth - t;
                        } else {
                            sel = position + moveCount;
                            dis = -t;
                        }
                    } else {
                        // Same rounding mirrored to the left: offsect -450 gives moveCount 2 and
                        // remainder 50, so the item two to the left is chosen and the row scrolls
                        // by +50. A remainder over half goes one further left and scrolls by
                        // remainder minus item width.
                        int moveCount = - offsect / itemWidth;
                        int t = -offsect % itemWidth;
                        if (t > itemWidth / 2) {
                            sel = position - moveCount - 1;
                            dis = t;
                            dis += -itemWidth;
                        } else {
                            sel = position - moveCount;
                            dis = t;
                        }
                    }
                    LogUtil.i(TAG, "temp index :" + sel + " scrollby:" + dis);
                    // An index at or past mItemCount keeps the current view selected instead of
                    // re-selecting.
                    if (sel < mItemCount) {
                        HotItemView temp = mContentView.setSelectIndex(sel);
                        // sPrevSelectView and the scroll change only when the layout returns a
                        // view for the index.
                        if (temp != null) {
                            sPrevSelectView = temp;
                            temp.getLocationOnScreen(loc2);
                            mScrollView.scrollBy(dis, 0);
                        }
                    } else {
                        selectView.setSelected(true);
                        sPrevSelectView = selectView;
                    }
                } else {
                    selectView.setSelected(true);
                    sPrevSelectView = selectView;
                }
            } else {
                selectView.setSelected(false);
            }
        }
    }
    
    public void refreshItemImages() {
        mContentView.refreshItemImages();
    }
    
    /**
     * Forward requests cover the five indices after the current one; backward requests cover up to
     * five before it, clipped at 0 and at mItemCount. Example: current 7 backward gathers 2 to 6,
     * and current 3 backward gathers 0 to 2. A current index of 0 or less, or backward from 1,
     * sends nothing, as does having no callback.
     */
    private void preloadImage(boolean isForward) {
        if (mPreloadCallback != null) {
            int beginIndex = 0;
            int endIndex = 0;
            List<String> list = new ArrayList<String>();
            int currentSelectIndex = mContentView.getCurrentSelectIndex();
            if (currentSelectIndex > 0) {
                if (isForward) {
                    beginIndex = currentSelectIndex + 1;
                    endIndex = currentSelectIndex + PRELOAD_NUM;
                } else {
                    endIndex  = currentSelectIndex - 1;
                    beginIndex = currentSelectIndex > PRELOAD_NUM ? (currentSelectIndex - PRELOAD_NUM) : 0;
                }
            } else {
                endIndex = 0;
            }
            LogUtil.i(TAG, "preloadImage beginIndex = " + beginIndex + "; endIndex = " + endIndex);
            // The loop bound is inclusive, so a forward range holds five indices; null entries are
            // skipped and an empty list is never sent.
            if (endIndex > beginIndex) {
                for (int i = beginIndex; i <= endIndex; i++) {
                    if (i < mItemCount) {
                        HotItemInfo temp = mDataItems.get(i);
                        if (temp != null) {
                            list.add(temp.imageUrl);
                        }
                    }
                }
            } 
            if (!list.isEmpty()) {
                mPreloadCallback.preloadImage(list);
            }
            
        }
    }
    
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        LogUtil.i(TAG, "l :" + l + " oldl:" + oldl);
        if (Math.abs(l - oldl) > mRightMargin) {
            refreshItemImages();
        }
        if(isInTouchMode()){
            mContentView.scorllChanged(l, oldl);
        }
        refreshShadow();
    }
    
    /**
     * The left shadow shows while the view from getHeadView starts left of scrollX, so part of it
     * is scrolled off. The right shadow shows while the tail view's right edge, measured the same
     * way, passes ApplicationInfo.sWidthPixels. Each check is skipped when its view is null, and
     * visibility is set only when isShown differs from the wanted state.
     */
    private void refreshShadow() {
        int scrollX = mScrollView.getScrollX();
        HotItemView head = mContentView.getHeadView();
        if (head != null) {
    	    int temp = head.getData().position * mItemWidth + mPaddingLeft;
    	    if (temp - scrollX < 0) {
    	        if (!mLeftShadow.isShown()) {
    	            mLeftShadow.setVisibility(View.VISIBLE);
    	        }
    	    } else {
    	        if (mLeftShadow.isShown()) {
                    mLeftShadow.setVisibility(View.GONE);
                }
    	    }
        }
        HotItemView last = mContentView.getTailView();
        if (last != null) {
            int temp = last.getData().position * mItemWidth  + mPaddingLeft;
            temp = temp - scrollX + mItemWidth;
            if (temp > ApplicationInfo.sWidthPixels) {
                if (!mRightShadow.isShown()) {
                    mRightShadow.setVisibility(View.VISIBLE);
                }
            } else {
                if (mRightShadow.isShown()) {
                    mRightShadow.setVisibility(View.GONE);
                }
            }
        }
    }
    
    @Override
    public void onScrollEnd() {
    }

    @Override
    public void onItemSelectChanges(HotItemView select, int position) {
        LogUtil.i(TAG, "onItemSelectChanges----");
        if (select == null) {
            LogUtil.i(TAG, "selectView == null");
        } else {
            sPrevSelectView = select;
            changeTitle(position);
            scrollView(select, 0);
        }
    }

    @Override
    public void onPreloadImage(Boolean isForward) {
        preloadImage(isForward);
    }
    
    /**
     * Implemented by the owner to receive image URLs to preload, in index order for the requested
     * range.
     */
    public static interface PreloadCallback {
        public void preloadImage(List<String> urls);
    }
    
	/**
	 * Clearing the static selection keeps a later row from aligning to a view of this one; the
	 * content layout's onDestory is called after.
	 */
	public void onDestory() {
		sPrevSelectView = null;
		mContentView.onDestory();
	}
}
