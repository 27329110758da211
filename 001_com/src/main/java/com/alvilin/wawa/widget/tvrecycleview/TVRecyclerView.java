package com.alvilin.wawa.widget.tvrecycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The wawa lists: the remote-control list of livevideo that also asks its listener for more items
 * when the last item comes into view, until told that nothing more is to come.
 */
public class TVRecyclerView extends com.alvilin.livevideo.widget.tvrecyclerview.TVRecyclerView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreComplete;
    // the item count at the last request, so that one count asks once until the end is left
    private int mRequestedAt = -1;

    public TVRecyclerView(Context context) {
        this(context, null);
    }

    public TVRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TVRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setLoadMoreComplete(boolean complete) {
        mLoadMoreComplete = complete;
    }

    public void setCurrentFocusedItemPosition(int position) {
        mSelectedPosition = position;
    }

    private void checkLoadMore() {
        if (mLoadMoreComplete || mLoadMoreListener == null || getAdapter() == null
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int count = getAdapter().getItemCount();
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (count > 0 && last >= count - 1 && mRequestedAt != count) {
            mRequestedAt = count;
            mLoadMoreListener.onLoadMore();
        } else if (last < count - 1) {
            mRequestedAt = -1;
        }
    }
}
