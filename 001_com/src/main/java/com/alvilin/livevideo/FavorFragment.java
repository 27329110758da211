/*
 * Shows one tab of bookmark entries as a six-column grid, with a loading animation, an empty-state
 * hint and a delete mode. Data comes in through setData, but initOrRefreshData only pushes it into
 * the FavorAdapter once the view exists, the tab is visible and the list differs from what the
 * adapter holds; setUserVisibleHint and onCreateView re-run that check. The host feeds keys
 * through handlerEvent, while the adapter reports focus and clicks back through onItemFocus and
 * onItemClick, which keep mSelectedPosition for delete mode and deletion. Selection, notices and
 * deletions go to the host through BaseFragmentListener, and a LoadStrategyManager pauses and
 * resumes image loading by scroll state.
 */
package com.alvilin.livevideo;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.parameter.HistoryLabel;
import app.display.scale.ScaleUtil;

import com.alvilin.account.AccountUtil;
import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.common.application.ServiceBindHelper;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.launcher.newui.image.GlideImageLoader;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.launcher.newui.controller.PreLoadController;
import com.alvilin.launcher.newui.strategy.LoadImageListener;
import com.alvilin.launcher.newui.strategy.LoadStrategyManager;
import com.alvilin.livevideo.presenter.FavorAdapter;
import com.alvilin.livevideo.util.DataHelper;
import com.alvilin.livevideo.widget.MyFavorBaseItemView;
import com.alvilin.livevideo.widget.ProgramInvalidDialog;
import com.alvilin.livevideo.widget.tvrecyclerview.BaseCategoryAdapter;
import com.alvilin.livevideo.widget.tvrecyclerview.TVRecyclerView;
import com.alvilin.livevideo.widget.tvrecyclerview.TvDataAdapter;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FavorFragment extends Fragment implements ProgramInvalidDialog.ConfirmListener,
        LoadImageListener, BaseCategoryAdapter.ItemEventListener, TvDataAdapter.TvScrollCallback {
    private static final String TAG = "FavorFragment";
    /**
     * Built lazily in showEmptyHint; maps a label's action to the icon shown when the tab is
     * empty.
     */
    private Map<String, Integer> mEmptyIconRes = null;
    private static final int NUM_COLUMNS = 6;
    private FavorAdapter mAdapter;
    private TVRecyclerView mVerticalGridView;
    /**
     * May be null until the host sets it; every use checks it, and hideEmptyHint does nothing at
     * all without it.
     */
    public BaseFragmentListener listener;
    /**
     * Set by the host; when true, a refresh that fills the grid moves the selection to position 0.
     */
    private boolean isNeedRequestDefaultFocus;
    private HistoryLabel mLabel;
    private int mTabIndex;
    private String mTabName;
    private ImageView mLoadingView;
    private AnimationDrawable mLoadingAnim;
    private View mView;
    /**
     * Computed once when the view is created; it picks which notice strings setDeleteMode shows.
     */
    private boolean mIsInTouchMode = false;
    public interface BaseFragmentListener {
        void onDeleteListener(DataHelper.DataWrapper t, int parent, int position);
        void onSelectListener(int index);
        void onShowNoticeListener(boolean show, String notice);
    }

    /**
     * The last list given to setData; it is kept so it can be applied later, when the view exists
     * or the tab becomes visible.
     */
    private ArrayList<DataHelper.DataWrapper> dataList;
    private ImageLoadManager mImageLoad;
    private LoadStrategyManager mImageLoadStrategy;
    private boolean mIsInDeleteMode = false;
    /**
     * Index of the last focused item, 0 by default; delete mode and click-to-delete act on this
     * position.
     */
    private int mSelectedPosition;
    /**
     * Index of the disabled bookmark whose dialog is open; onConfirm deletes this position.
     */
    private int mInvalidPosition;
    private ProgramInvalidDialog mInvalidDialog;
    private ImageView mEmptyIcon;
    private TextView mEmptyTitle;
    private TextView mEmptySubtitle;
    /**
     * Read from the fragment arguments in onAttach and attached to the statistics event sent on
     * each item click.
     */
    private Serializable KEY_PARENT_EVENTS;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The view is inflated once and kept across view destruction; onDestroyView detaches it
        // from its parent so this same view can be returned again without re-inflating or
        // rebuilding the adapter.
        if (mView == null) {
            mView = inflater.inflate(R.layout.my_tabs_item1_layout, container, false);
            mVerticalGridView = (TVRecyclerView) mView.findViewById(R.id.my_items_grid);
            // 触摸模式下，调整列表高度
            mIsInTouchMode = mView.isInTouchMode()
                    && !AccountUtil.isTouchModeDisabled();
            // Touch mode needs a shorter grid, so the height is fixed at 570 scaled units.
            if (mIsInTouchMode) {
                ViewGroup.LayoutParams lp = mVerticalGridView.getLayoutParams();
                ((RelativeLayout.LayoutParams)lp).height = ScaleUtil.scaleHeight(570);
            }
            // Each item gets 16 scaled units on both left and right, and 40 below, or 20 below in
            // the last row.
            mVerticalGridView.addItemDecoration(new GridSpacingDecoration(ScaleUtil.scaleWidth(16), ScaleUtil.scaleHeight(40)));
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), NUM_COLUMNS);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            // With prefetch off, no view cache and a pool of 18 views for type 0, which is three
            // full rows of NUM_COLUMNS, few item views are kept beyond those on screen.
            gridLayoutManager.setItemPrefetchEnabled(false);
            // The image load strategy type follows the index the preload controller reports as
            // selected.
            int selectedIndex = PreLoadController.getInstance().getSelectedIndex();
            initImageLoadStrategy(selectedIndex);
            mAdapter = new FavorAdapter(getActivity(), getImageLoad());
            mAdapter.setItemEventListener(this);
            mAdapter.setScrollCallback(this);
            mVerticalGridView.setNumColumns(NUM_COLUMNS);
            mVerticalGridView.setAdapter(mAdapter);
            mVerticalGridView.setOnScrollListener(mAdapter.createScrollListener(12));
            mVerticalGridView.setLayoutManager(gridLayoutManager);
            mVerticalGridView.setItemViewCacheSize(0);
            mVerticalGridView.getRecycledViewPool().setMaxRecycledViews(0, 18);
            mEmptyIcon = (ImageView) mView.findViewById(R.id.favor_empty_icon);
            mEmptyTitle = (TextView) mView.findViewById(R.id.favor_empty_title);
            mEmptySubtitle = (TextView) mView.findViewById(R.id.favor_empty_subtitle);
            mLoadingView = (ImageView) mView.findViewById(R.id.favor_loading);
            // At this point the listener may not be set yet, in which case this call leaves the
            // hint views as they are.
            hideEmptyHint();
            Drawable d = mLoadingView.getDrawable();
            if (d instanceof AnimationDrawable) {
                mLoadingAnim = (AnimationDrawable) d;
            }
            // Hides the loading view until startLoadData shows it.
            stopLoadingAnim();
            // Applies any list that setData stored before the view existed.
            initOrRefreshData();
        }
        return mView;
    }

    /**
     * 初始化图片加载策略
     */
    private void initImageLoadStrategy(int strategyType) {
        if (mImageLoadStrategy == null) {
            mImageLoadStrategy = new LoadStrategyManager();
        }
        mImageLoadStrategy.setStrategyType(strategyType);
        mImageLoadStrategy.setListener(this);
    }

    /**
     * 初始化数据
     */
    private void initOrRefreshData() {
        // setData can arrive before onCreateView; the list stays in dataList and is applied on a
        // later call.
        if (mVerticalGridView == null || mAdapter == null) {
            return;
        }
        // Hidden tabs defer the update until setUserVisibleHint(true).
        if (!getUserVisibleHint()) {
            return;
        }
        if (isDataChanged(dataList)) {
            // Clearing before adding replaces the adapter's contents instead of appending to them.
            if (mAdapter.items != null) {
                mAdapter.items.clear();
            }
            mAdapter.addItems(dataList);
            stopLoadingAnim();
            if (mAdapter.getItems().size() == 0) {
                showEmptyHint();
            } else {
                hideEmptyHint();
                // The host is told of selection 0 only if position 0 already has a laid-out view,
                // but the grid selection is set either way.
                if (isNeedRequestDefaultFocus()) {
                    if (mVerticalGridView.getLayoutManager().findViewByPosition(0) != null) {
                        if (listener != null) {
                            mSelectedPosition = 0;
                            listener.onSelectListener(0);
                        }
                    }
                    mVerticalGridView.setSelection(0);
                }
            }
        } else {
            // Unchanged data includes a null list, so before any data has arrived an empty adapter
            // shows the empty hint and the loading animation stops.
            if (!hasData()) {
                showEmptyHint();
            }
            stopLoadingAnim();
        }
    }

    /**
     * A null list counts as unchanged, so it never clears the grid; a different size counts as
     * changed; otherwise items are compared by equals in order, e.g. adapter [a, b] against new
     * [a, c] is changed at index 1.
     */
    private boolean isDataChanged(ArrayList<DataHelper.DataWrapper> dataList) {
        if (dataList == null) {
            return false;
        } else if (dataList.size() != mAdapter.getItemCount()) {
            return true;
        } else {
            for (int i = 0; i < dataList.size(); i++) {
                if (!dataList.get(i).equals(mAdapter.getItems().get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setVideoRecordLabel(HistoryLabel label) {
        mLabel = label;
    }

    public HistoryLabel getVideoRecordLabel() {
        return mLabel;
    }

    /**
     * 显示空界面文言
     */
    private void showEmptyHint() {
        // The map is filled on first use, and the same icon is shared by several actions.
        if (mEmptyIconRes == null) {
            mEmptyIconRes = new HashMap<String, Integer>();
            mEmptyIconRes.put("all", R.drawable.tab_history_empty_icon);
            mEmptyIconRes.put("chase_drama", R.drawable.tab_follow_empty_icon);
            mEmptyIconRes.put("fav", R.drawable.tab_follow_empty_icon);
            mEmptyIconRes.put("fav_chase_drama", R.drawable.tab_follow_empty_icon);
            mEmptyIconRes.put("history", R.drawable.tab_history_empty_icon);
            mEmptyIconRes.put("like", R.drawable.tab_follow_empty_icon);
        }
        if (getVideoRecordLabel() != null) {
            // The icon is chosen by the label's action, and the description is rendered as HTML;
            // without a label, only the host notice below is updated.
            mEmptyIcon.setImageResource(mEmptyIconRes.get(getVideoRecordLabel().action));
            mEmptyIcon.setVisibility(View.VISIBLE);
            mEmptyTitle.setVisibility(View.VISIBLE);
            mEmptySubtitle.setVisibility(View.VISIBLE);
            mEmptySubtitle.setText(Html.fromHtml(getVideoRecordLabel().description));
        }
        // Passing false tells the host to hide its notice while the empty hint is on screen.
        if (listener != null) {
            listener.onShowNoticeListener(false, null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the kept view from its old parent lets the next onCreateView return it and
        // have it attached again.
        if (mView != null) {
            ((ViewGroup)mView.getParent()).removeView(mView);
        }
    }

    /**
     * 隐藏空界面文言
     */
    private void hideEmptyHint() {
        // This needs every hint view, the grid and the listener; if any of them is missing, the
        // hint stays as it is.
        if (mEmptyIcon == null || mEmptyTitle == null || mEmptySubtitle == null
                || mVerticalGridView == null || listener == null) {
            return;
        }
        mEmptyIcon.setVisibility(View.INVISIBLE);
        mEmptyTitle.setVisibility(View.INVISIBLE);
        mEmptySubtitle.setVisibility(View.INVISIBLE);
        boolean touchMode = mVerticalGridView.isInTouchMode();
        // In touch mode, hiding the hint also brings back the host's default notice.
        if (touchMode) {
            listener.onShowNoticeListener(true, null);
        }
    }

    public void setData(ArrayList<DataHelper.DataWrapper> dataList) {
        this.dataList = dataList;
        initOrRefreshData();
    }

    /**
     * Gives every item horizontal spacing on both sides and vertical spacing below, halving the
     * bottom spacing in the last row.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int verticalSpacing;
        private int horizontalSpacing;
        private int rowCount = -1;

        GridSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                RecyclerView.State state) {
            outRect.right = outRect.left = horizontalSpacing;
            RecyclerView.LayoutManager layout = parent.getLayoutManager();
            // Stays -1 for a non-grid layout manager, but it is only used in the grid branch
            // below.
            int mColumnCount = -1;
            if (layout instanceof GridLayoutManager) {
                mColumnCount= ((GridLayoutManager)layout).getSpanCount();
            }
            int childCount = parent.getAdapter().getItemCount();
            final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            final int childViewPosition = layoutManager.getPosition(view);
            boolean isLastRaw = false;
            // 计算行号
            if (layoutManager instanceof GridLayoutManager) {
                // The row count is computed on the first call and then cached for the life of this
                // decoration.
                if (rowCount == -1) {
                    // Rounds up, e.g. 14 items over 6 columns: 14 / 6 = 2 with remainder 2, so 3
                    // rows.
                    int count = childCount / mColumnCount;
                    if (childCount % mColumnCount == 0) {
                        rowCount = count;
                    } else {
                        rowCount = count + 1;
                    }
                }
                // With 3 rows, position 12 gives 12 / 6 = 2, which is at least 2, so it is in the
                // last row and gets half the bottom spacing.
                isLastRaw = childViewPosition / mColumnCount >= rowCount-1;
            }
            if (isLastRaw) {
                outRect.bottom = verticalSpacing / 2;
            } else {
                outRect.bottom = verticalSpacing;
            }

        }
    }

    /**
     * Only key-down events are handled. Back and Menu are delegated, Enter and Center return false
     * so the click goes through, and any other key leaves delete mode on the selected item but
     * still returns false so the key keeps its normal effect, such as moving focus.
     */
    public boolean handlerEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
            return handlerBack();
        case KeyEvent.KEYCODE_MENU:
            return handlerMenu();
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            break;
        default:
            if (mIsInDeleteMode) {
                setDeleteMode(false);
                updateDeleteMode(mSelectedPosition);
            }
        }
        return false;
    }

    /**
     * Back is consumed only when it exits delete mode.
     */
    public boolean handlerBack() {
        if (mIsInDeleteMode) {
            setDeleteMode(false);
            updateDeleteMode(mSelectedPosition);
            return true;
        }

        return false;
    }

    /**
     * Toggles delete mode on the selected item while the grid has focus. Without grid focus the
     * key is consumed with no change, after a toggle it is not consumed, and exceptions are logged
     * and the method returns false.
     */
    public boolean handlerMenu() {
        try {
            if (mAdapter == null) {
                return false;
            }
            if (!mVerticalGridView.hasFocus()) {
                return true;
            }
            setDeleteMode(!mIsInDeleteMode);
            updateDeleteMode(mSelectedPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
       return false;
    }

    /**
     * True when the grid is empty or its first fully visible item is position 0.
     */
    public boolean isTop() {
        if (hasData()) {
            if (mVerticalGridView == null || mVerticalGridView.getFirstCompletePosition() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 切换删除模式并更新提示文言
     */
    private void setDeleteMode(boolean isDeleteMode) {
        mIsInDeleteMode = isDeleteMode;
        int resId;
        if (mIsInDeleteMode && mSelectedPosition != -1) {
            if (mIsInTouchMode) {
                resId = R.string.favor_panel_notice_touch_mode_delete;
            } else {
                resId = R.string.favor_panel_notice_remote_control_mode_delete;
            }
        } else if (mIsInTouchMode) {
            resId = R.string.favor_panel_notice_touch_mode;
        } else {
            resId = R.string.favor_panel_notice_remote_control_mode;
        }
        if (listener != null) {
            listener.onShowNoticeListener(true, getString(resId));
        }
    }

    /**
     * Ignores -1 and out-of-range positions, and only items that carry a bookmark act on a click.
     */
    @Override
    public void onItemClick(View itemView, int position) {
        if (position == -1) {
            return;
        }
        if (mAdapter == null || mAdapter.getItems().size() <= position) {
            return;
        }
        DataHelper.DataWrapper data = (DataHelper.DataWrapper) mAdapter.getItems().get(position);
        if (data == null) {
            return;
        }
        if (data.hasBookmark()) {
            onItemClick(data, position);
        }
    }

    /**
     * 跳转单视频页面
     */
    private void onItemClick(final DataHelper.DataWrapper data, final int index) {
        if (mIsInDeleteMode) {
            setDeleteMode(false);
            updateDeleteMode(mSelectedPosition);
            if (mSelectedPosition == index) {
                deleteItem(index);
            }
            return;
        }
        Bookmark memberBookmark = data.getBookmark();
        if (memberBookmark.isEnabled()) {
            PathStatistics.getInstance().pushEntrance(mTabName).choosePath();
            Bundle extra = new Bundle();
            extra.putString("intent.extra.PRE_PAGE", "my_history");
            extra.putString("intent.extra.pre_info", memberBookmark.image);
            StatisticEvent<String, Object> properties = StatisticEventBuilder
                    .buildHistoryShow(memberBookmark, index);
            properties.put("sub_title", getLabelTitle());
            if (KEY_PARENT_EVENTS != null) {
                properties.put("parent_events", KEY_PARENT_EVENTS);
            }
            ServiceBindHelper.reportStat(properties);
            // The event path is built after the report, so it includes the parent events added
            // above.
            extra.putSerializable("parent_events", properties.buildEventPath());
            if (memberBookmark.isHistoryZone()) {
                ProgramUtil.openZonePlayActivity(getActivity(), memberBookmark);
            } else if (memberBookmark.isKindTwo()) {
                ProgramUtil.openZonePlayActivity(getActivity(),
                        String.valueOf(memberBookmark.typeCode), memberBookmark.key);
                // For this kind of bookmark, the local record is deleted right after zone play is
                // opened.
                VideoDbOperator.deleteRecord(memberBookmark.key);
            } else {
                ProgramUtil.openProgramInfoActivity(getActivity(), memberBookmark,
                        extra, "FavorFragment");
            }
        } else {
            // Stored so that onConfirm from the dialog knows which position to delete.
            mInvalidPosition = index;
            showInvalidDialog();
        }
    }

    /**
     * 更新节目
     */
    public void notifyDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private String getLabelTitle() {
        return getVideoRecordLabel() != null ? getVideoRecordLabel().title : "";
    }

    /**
     * 删除指定位置的item
     */
    private void deleteItem(int index) {
        // Removes the item from the adapter's own list. If that empties the list, the empty hint
        // is shown; if it was the last item, the selection moves to the new last item, e.g.
        // deleting index 4 of 5 leaves size 4, so position 3 is selected.
        if (index == -1 || mAdapter == null || mAdapter.getItems().size() <= index) {
            return;
        }
        DataHelper.DataWrapper item = (DataHelper.DataWrapper) mAdapter.getItems().get(index);
        mAdapter.getItems().remove(item);
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getItemCount() == 0) {
            showEmptyHint();
        } else if (index == mAdapter.getItems().size()){
            mSelectedPosition = mAdapter.getItemCount() - 1;
            mVerticalGridView.setSelection(mSelectedPosition);
        }
        // 记录删除无效。
        if (listener != null) {
            // The host gets the removed item, this tab's index and the index it was removed from.
            listener.onDeleteListener(item, mTabIndex, index);
        }
    }

    /**
     * The dialog is built once and reused, and its OK button calls onConfirm.
     */
    private void showInvalidDialog() {
        if (mInvalidDialog == null) {
            mInvalidDialog = new ProgramInvalidDialog(getActivity());
            mInvalidDialog.setTitle(R.string
                    .favorite_fragment_invalid_dialog_title);
            mInvalidDialog.setContent(R.string.favorite_fragment_invalid_dialog_content);
            mInvalidDialog.setOkListener(this);
        }
        mInvalidDialog.show();
    }

    /**
     * The loading animation is shown only when this tab is visible and the adapter has no items,
     * and the empty hint is always hidden.
     */
    public void startLoadData() {
        if (getUserVisibleHint()) {
            if (mAdapter != null && mAdapter.getItemCount() == 0) {
                startLoadingAnim();
            }
        }
        hideEmptyHint();
    }

    private void startLoadingAnim() {
        if (mLoadingView != null && mLoadingAnim != null) {
            // Starting is skipped while the animation is already running, so repeated calls do not
            // restart it.
            if (!mLoadingAnim.isRunning()) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingAnim.start();
            }
        }
    }

    private void stopLoadingAnim() {
        if (mLoadingView != null && mLoadingAnim != null) {
            mLoadingAnim.stop();
            mLoadingView.setVisibility(View.GONE);
        }
    }

    // 显示或隐藏删除view
    private void updateDeleteMode(int itemPos) {
        if (mVerticalGridView == null) {
            return;
        }
        View itemView = mVerticalGridView.getLayoutManager().findViewByPosition(itemPos);
        if (itemView != null) {
            MyFavorBaseItemView baseItem = (MyFavorBaseItemView) itemView;
            baseItem.enableDeleteMode(mIsInDeleteMode);
        }
    }

    public boolean hasData() {
        return mAdapter != null && mAdapter.getItemCount() > 0;
    }

    public boolean isNeedRequestDefaultFocus() {
        return isNeedRequestDefaultFocus;
    }

    public void setRequestDefaultFocus(boolean needRequest) {
        isNeedRequestDefaultFocus = needRequest;
    }

    /**
     * Tab index, tab name and parent events come from the arguments the host sets before
     * attaching.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null) {
            mTabIndex = args.getInt("tabId");
            mTabName = args.getString("tabName");
            KEY_PARENT_EVENTS = args
                    .getSerializable("parent_events");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Focus records the selected position and brings back the host's default notice with the new
     * selection.
     */
    @Override
    public void onItemFocus(View view, int postion) {
        if (postion == -1) {
            return;
        }
        mSelectedPosition = postion;
        if (listener != null) {
            listener.onShowNoticeListener(true, null);
            listener.onSelectListener(postion);
        }
    }

    /**
     * The scroll state goes to the load strategy, which calls back onLoadImagePause or
     * onLoadImageResume.
     */
    @Override
    public void onScroll(RecyclerView parent, int scrollState) {
        mImageLoadStrategy.dispatchScrollEnd(scrollState);
    }

    public void setBaseFragmentListener(FavorFragment.BaseFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Becoming hidden stops the loading animation, and becoming visible applies any list that was
     * held back while hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            stopLoadingAnim();
        } else {
            initOrRefreshData();
        }
    }

    public void scrollToTop() {
        if (mVerticalGridView != null) {
            if (mAdapter != null && mAdapter.getItemCount() > 0) {
                mVerticalGridView.scrollToPosition(0);
            }
        }
    }

    /**
     * Passes the scroll distance to the load strategy as the start of a scroll.
     */
    public void loadImageWhenFastScroll(int distanceY) {
        mImageLoadStrategy.dispatchScrollStart(distanceY);
    }

    /**
     * Confirming the invalid-program dialog removes the position saved in mInvalidPosition.
     */
    @Override
    public void onConfirm() {
        deleteItem(mInvalidPosition);
    }

    /**
     * Created on first use and then shared with the adapter, which receives it in onCreateView.
     */
    private ImageLoadManager getImageLoad() {
        if (mImageLoad == null) {
            mImageLoad = new ImageLoadManager(new GlideImageLoader(getActivity(), 1));
        }
        return mImageLoad;
    }

    /**
     * Turns loading back on, then reloads images for each item view currently attached to the
     * grid, since loads may have been skipped while loading was off.
     */
    @Override
    public void onLoadImageResume() {
        if (mImageLoad != null) {
            mImageLoad.setEnabled(true);
        }
        if (mVerticalGridView != null) {
            int count = mVerticalGridView.getChildCount();
            for (int i = 0; i < count; i++) {
                if (mVerticalGridView.getChildAt(i) instanceof MyFavorBaseItemView) {
                    MyFavorBaseItemView itemView = (MyFavorBaseItemView) mVerticalGridView.getChildAt(i);
                    if (itemView != null) {
                        itemView.loadImage();
                    }
                }
            }
        }
    }

    @Override
    public void onLoadImagePause() {
        if (mImageLoad != null) {
            mImageLoad.setEnabled(false);
        }
    }

    /**
     * The image cache is cleared when the fragment pauses, and onResume turns loading back on.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mImageLoad != null) {
            mImageLoad.clearAllCache();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mImageLoad != null) {
            mImageLoad.setEnabled(true);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mImageLoad == null) {
            return;
        }
        mImageLoad.onLowMemory();
    }

    /**
     * Removes the grid's child views and empties its recycled view pool when the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mVerticalGridView.removeAllViews();
        mVerticalGridView.getRecycledViewPool().clear();
    }

}
