// Stands in for the TV SDK's episode adapter base (not in the tree): it splits the videos into
// pages of getPageSize(), shows the current page and keeps the playing episode's absolute index.
package com.tencent.ktsdk.common.widget.episode;

import android.widget.BaseAdapter;

import com.tencent.ktsdk.common.model.BaseVideoItem;

import java.util.ArrayList;

public abstract class EpisodeBaseAdapter extends BaseAdapter {
    protected int mSelectedPosition = 0;
    private int mPageSize = 1;
    private int mPageIndex = 0;
    private int mTotalCount = 0;

    public abstract void setVideoList(ArrayList<? extends BaseVideoItem> videos);

    public abstract ArrayList<? extends BaseVideoItem> getVideoList();

    public void setPageSize(int pageSize) {
        mPageSize = Math.max(1, pageSize);
    }

    public int getPageSize() {
        return mPageSize;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
        mPageIndex = Math.min(mPageIndex, Math.max(0, (totalCount - 1) / mPageSize));
    }

    public boolean hasPrevPage() {
        return mPageIndex > 0;
    }

    public boolean hasNextPage() {
        return (mPageIndex + 1) * mPageSize < mTotalCount;
    }

    public void pageUp() {
        if (hasPrevPage()) {
            mPageIndex--;
            notifyDataSetChanged();
        }
    }

    public void pageDown() {
        if (hasNextPage()) {
            mPageIndex++;
            notifyDataSetChanged();
        }
    }

    /** The playing episode, counted over all pages; its page becomes the current one. */
    public void setSelection(int position) {
        mSelectedPosition = position;
        if (position >= 0 && position < mTotalCount) {
            mPageIndex = position / mPageSize;
        }
    }

    public int getSelection() {
        return mSelectedPosition;
    }

    @Override
    public int getCount() {
        return Math.max(0, Math.min(mPageSize, mTotalCount - mPageIndex * mPageSize));
    }

    @Override
    public Object getItem(int position) {
        ArrayList<? extends BaseVideoItem> videos = getVideoList();
        int index = mPageIndex * mPageSize + position;
        return videos == null || index >= videos.size() ? null : videos.get(index);
    }

    @Override
    public long getItemId(int position) {
        return mPageIndex * mPageSize + position;
    }
}
