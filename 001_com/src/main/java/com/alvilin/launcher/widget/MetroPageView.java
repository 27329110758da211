package com.alvilin.launcher.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvilin.launcher.model.GridLocation;
import com.alvilin.launcher.model.PageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One launcher page: a PageLayout of ItemView tiles placed on the metro grid, and its tab.
 */
public class MetroPageView implements IPageView {

    private final Context mContext;
    private final int mIndex;
    private final String mType;
    private int mSelectedIndex = -1;

    private final PageLayout mPageLayout;
    private TabView mTabView;
    private final List<ItemView> mItemViews = new ArrayList<ItemView>();
    private List<PageItem> mItems = new ArrayList<PageItem>();

    public MetroPageView(Context context, int index, String type) {
        mContext = context;
        mIndex = index;
        mType = type;
        mPageLayout = new PageLayout(context);
    }

    public String getType() {
        return mType;
    }

    @Override
    public void focus() {
        if (!mItemViews.isEmpty()) {
            mItemViews.get(0).getView().requestFocus();
        }
    }

    /**
     * With the same tiles in the same places only the contents are replaced; otherwise the page is
     * rebuilt. Returns whether anything changed.
     */
    @Override
    public boolean setItems(List<PageItem> items) {
        if (items == null) {
            return false;
        }
        if (!sameLayout(items)) {
            refresh(items);
            return true;
        }
        boolean changed = false;
        for (int i = 0; i < items.size(); i++) {
            PageItem item = items.get(i);
            ItemView view = mItemViews.get(i);
            view.replaceUrl(item.getItemId());
            changed |= view.replaceContent(item.getContent());
        }
        mItems = new ArrayList<PageItem>(items);
        return changed;
    }

    private boolean sameLayout(List<PageItem> items) {
        List<PageItem> shown = placeable(items);
        if (shown.size() != items.size() || shown.size() != mItems.size()) {
            return false;
        }
        for (int i = 0; i < shown.size(); i++) {
            PageItem a = shown.get(i);
            PageItem b = mItems.get(i);
            if (!a.getPosition().equals(b.getPosition())) {
                return false;
            }
        }
        return true;
    }

    /** Items without content or place cannot be shown. */
    private static List<PageItem> placeable(List<PageItem> items) {
        List<PageItem> result = new ArrayList<PageItem>();
        for (PageItem item : items) {
            if (item != null && item.getContent() != null && item.getPosition() != null) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public void refresh(List<PageItem> items) {
        destroyItems();
        mItems = placeable(items == null ? new ArrayList<PageItem>() : items);
        for (PageItem item : mItems) {
            ItemView view = new ItemView(mContext, this, item);
            mItemViews.add(view);
            mPageLayout.addItem(view.getView(), layoutParams(item.getPosition()));
        }
        if (isSelected()) {
            for (ItemView view : mItemViews) {
                view.onPageSelect();
            }
        }
    }

    /**
     * Cell (x, y) of w x h cells: each cell is ITEM_VIEW_STANDARD_SIDE_LENGTH wide with
     * ITEM_VIEW_DIVIDER_WIDTH between cells. A size of 0 counts as one cell.
     */
    static RelativeLayout.LayoutParams layoutParams(GridLocation location) {
        int side = PageView.ITEM_VIEW_STANDARD_SIDE_LENGTH;
        int divider = PageView.ITEM_VIEW_DIVIDER_WIDTH;
        float w = location.getWidth() > 0 ? location.getWidth() : 1f;
        int h = location.getHeight() > 0 ? location.getHeight() : 1;
        int cellsW = (int) Math.ceil(w);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int) (side * w) + (cellsW - 1) * divider, side * h + (h - 1) * divider);
        lp.leftMargin = location.getX() * (side + divider);
        lp.topMargin = location.getY() * (side + divider);
        return lp;
    }

    @Override
    public void setSelectedPageIndex(int index) {
        mSelectedIndex = index;
    }

    @Override
    public void reset() {
        mPageLayout.reset();
    }

    /** The selected page and its neighbours keep their images loaded. */
    @Override
    public boolean isPreloadImage() {
        return Math.abs(mSelectedIndex - mIndex) <= 1;
    }

    @Override
    public boolean isSelected() {
        return mSelectedIndex == mIndex;
    }

    @Override
    public boolean setTitle(String title) {
        return mTabView != null && mTabView.setTitle(title);
    }

    @Override
    public TabView getTabView() {
        return mTabView;
    }

    @Override
    public void setTabView(TabView view) {
        mTabView = view;
    }

    @Override
    public String getTitle() {
        return mTabView != null ? mTabView.getTitle() : "";
    }

    @Override
    public void showFlag(boolean show) {
        if (mTabView != null) {
            mTabView.showFlag(show);
        }
    }

    @Override
    public boolean hasNotice() {
        for (ItemView view : mItemViews) {
            if (view.hasNotice()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public PageLayout getPageView() {
        return mPageLayout;
    }

    @Override
    public void pause() {
        for (ItemView view : mItemViews) {
            view.pause();
        }
    }

    @Override
    public void resume() {
        for (ItemView view : mItemViews) {
            view.resume();
        }
    }

    @Override
    public void destroy() {
        destroyItems();
        mItems = new ArrayList<PageItem>();
    }

    private void destroyItems() {
        for (ItemView view : mItemViews) {
            view.destroy();
        }
        mItemViews.clear();
        mPageLayout.removeAllViews();
    }

    /** The selected page shows its tiles; the others let go of their images. */
    @Override
    public void onSelect(View v, boolean select, int position) {
        mSelectedIndex = position;
        for (ItemView view : mItemViews) {
            if (select) {
                view.onPageSelect();
            } else {
                view.recycleImage();
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
