/*
 * Fills a scrolling column of label views, one per RecommendItem, inside the filters_container
 * LinearLayout, picks one label to check and focus, and reports scroll edges to a
 * ScrollStateListener. onFinishInflate must run before setFilterLabelDatas, because it sets up the
 * inflater, the container and the scaled item sizes that addLabelListItemView reads.
 * setFilterLabelDatas builds the labels first and only then focuses the chosen one.
 * onScrollChanged records whether the bottom is reached, and onMeasure skips its
 * onCheckShowComplete callback while that flag is set.
 */
package com.alvilin.livevideo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.display.scale.ScaleUtil;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.program.model.RecommendList.RecommendItem;

import java.util.ArrayList;

/**
 * 精选里推荐分类的标签，标签还含有筛选数据。
 */
public class FilterLabelsScrollView extends ScrollView {

    /**
     * Slack in pixels shared by all three edge checks, so a position within 10 px of an edge
     * counts as that edge.
     */
    private static final int SCROLL_OFFSET = 10;

    private int mTopMargin, mBottomMargin;
    private int mHeight;

    private LayoutInflater mInflater;
    private LinearLayout mFiltersContainer;
    private View.OnClickListener mOnClickListener;

    /**
     * Label picked for the initial check and focus. It is kept across calls to
     * setFilterLabelDatas, and new views are appended to the container rather than replacing
     * earlier ones.
     */
    private FilterLabelItemView mFirstFocus = null;
    private RecommendItem mFirstFocusItemData = null;

    /**
     * Set by isScrollToBottom on each scroll; while true, onMeasure does not report
     * onCheckShowComplete.
     */
    private boolean mIsScrollToBottom = false;

    public interface ScrollStateListener {
        /**
         * 滚动时监听回调。
         *
         * @param isScrollToTop 是否滚动到顶部。
         * @param isScrollToBottom 是否滚动到底部。
         **/
        void onScrolled(boolean isScrollToTop, boolean isScrollToBottom);

        /**
         * 外部检测是否显示完整。
         *
         * @param isShowComplete true：显示完整；false：未显示完整。
         */
        void onCheckShowComplete(boolean isShowComplete);
    }

    private ScrollStateListener mScrollListener;

    public FilterLabelsScrollView(Context context) {
        super(context);
    }

    public FilterLabelsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterLabelsScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("InflateParams")
    private void addLabelListItemView(RecommendItem item) {
        // The view is inflated with no parent, so its layout params are set by hand: full width,
        // the scaled mHeight, scaled vertical margins and centered gravity.
        FilterLabelItemView itemView = (FilterLabelItemView) mInflater.inflate(R.layout.searchpage_label_item, null);
        itemView.setText(item.title);
        FrameLayout.LayoutParams params
                = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mHeight);
        params.topMargin = mTopMargin;
        params.bottomMargin = mBottomMargin;
        params.gravity = Gravity.CENTER;
        itemView.setLayoutParams(params);
        // The item is stored as the tag so the shared click listener can tell which label was
        // pressed.
        itemView.setTag(item);
        itemView.setOnClickListener(mOnClickListener);
        mFiltersContainer.addView(itemView);
        // 搜索无需
        if ("search".equals(item.action)) {
            return;
        }
        // Labels with the search action are still added and clickable but never become the focus
        // label. The first other item is taken, and any later item with focus == 1 replaces it, so
        // the last flagged item wins: for [search, A, B(focus 1), C(focus 1)] the choice goes A,
        // then B, then C.
        if (mFirstFocus == null) {
            mFirstFocus = itemView;
            mFirstFocusItemData = item;
        } else if (item.focus == 1) {
            mFirstFocus = itemView;
            mFirstFocusItemData = item;
        }
    }

    private void initFilterLabelsView(ArrayList<RecommendItem> items) {
        if (items != null) {
            // 添加筛选部分
            for (RecommendItem item : items) {
                addLabelListItemView(item);
            }

            // Only the chosen item's data is marked showTopRecommend; a null list adds nothing and
            // marks nothing.
            if (mFirstFocusItemData != null) {
                mFirstFocusItemData.showTopRecommend = true;
            }
        }
    }

    /**
     * 滚动到底部。
     *
     * @param scrollY 滚动的位置。
     *
     * @return true：滚动到底部。
     **/
    private boolean isScrollToBottom(int scrollY) {
        // The bottom counts as reached when the visible height plus scroll offset comes within
        // SCROLL_OFFSET of the content: a 500 px view at scrollY 295 gives 500 + 295 + 10 = 805,
        // which exceeds an 800 px container.
        if (getMeasuredHeight() + scrollY + SCROLL_OFFSET > mFiltersContainer.getMeasuredHeight()) {
            mIsScrollToBottom = true;
            return true;
        } else {
            mIsScrollToBottom = false;
        }

        return false;
    }

    /**
     * 标签内容是否显示完整。
     *
     * @return true:显示完成，false：显示不完整。
     */
    private boolean isShowComplete() {
        int sclViewHeight = getMeasuredHeight();
        int containerHeight = mFiltersContainer.getMeasuredHeight();
        // True when the container is at least SCROLL_OFFSET taller than the scroll view, for
        // example 500 + 10 <= 800; an unmeasured view with height 0 gives false.
        if (sclViewHeight > 0 && sclViewHeight + SCROLL_OFFSET <= containerHeight) {
            return true;
        }

        return false;
    }

    /**
     * 滚动到顶部。
     *
     * @param scrollY 滚动的位置。
     *
     * @return true:滚动到顶部。
     **/
    private boolean isScrollToTop(int scrollY) {
        // Any scrollY from 0 to 9 counts as the top.
        if (scrollY < SCROLL_OFFSET) {
            return true;
        }

        return false;
    }

    private void setItemViewFocus() {
        if (mFirstFocus != null) {
            // The label is checked as well as focused; nothing happens if the list was empty or
            // held only search items.
            mFirstFocus.setChecked(true);
            mFirstFocus.requestFocus();
        }

    }

    public RecommendItem getFirstLabelListItemData() {
        return mFirstFocusItemData;
    }

    public FilterLabelItemView getFirstLabelListView() {
        return mFirstFocus;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflater, container and sizes are cached here because the labels are only built
        // later, in setFilterLabelDatas.
        mInflater = LayoutInflater.from(getContext());
        mFiltersContainer = (LinearLayout) findViewById(R.id.filters_container);

        mTopMargin = (int) getResources().getDimension(R.dimen.search_label_vertical);
        mTopMargin = ScaleUtil.scaleHeight(mTopMargin);
        mBottomMargin = (int) getResources().getDimension(R.dimen.search_label_vertical_bottom);
        mBottomMargin = ScaleUtil.scaleHeight(mBottomMargin);
        mHeight = (int) getResources().getDimension(R.dimen.search_btn_height);
        mHeight = ScaleUtil.scaleHeight(mHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exception from the ScrollView measure is printed and not rethrown, so the
        // completeness check below still runs.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mScrollListener != null && !mIsScrollToBottom) {
            mScrollListener.onCheckShowComplete(isShowComplete());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            // t is the new vertical scroll position, so both edges are judged from where the
            // scroll ended; isScrollToBottom also updates mIsScrollToBottom as a side effect.
            mScrollListener.onScrolled(isScrollToTop(t), isScrollToBottom(t));
        }
    }

    public void setFilterLabelDatas(ArrayList<RecommendItem> items) {
        initFilterLabelsView(items);
        setItemViewFocus();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnScrollListener(FilterLabelsScrollView.ScrollStateListener listener) {
        mScrollListener = listener;
    }

}
