/*
 * Runs the program grid. It sets up a 15-span GridLayoutManager on a view showing 5 columns, a
 * ReplaceProgramAdapter that shares an ImageLoadManager, and a LoadStrategyManager that pauses and
 * resumes image loading around scrolls through onLoadImagePause and onLoadImageResume. Clicks go
 * to the listener by view type. Focusing or scrolling near the end of the list asks for more data,
 * using the current item count as the start index. Each scroll callback reports the visible window
 * for statistics, with full values only when the window changed.
 */
package com.alvilin.livevideo.newprogramlist;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.ItemList;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.launcher.newui.controller.PreLoadController;
import com.alvilin.launcher.newui.strategy.LoadImageListener;
import com.alvilin.launcher.newui.strategy.LoadStrategyManager;
import com.alvilin.launcher.newui.image.GlideImageLoader;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.livevideo.newprogramlist.widget.ProgramItemView;
import com.alvilin.livevideo.widget.tvrecyclerview.TVRecyclerView;
import com.alvilin.livevideo.widget.tvrecyclerview.TvDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProgramContentController implements TvDataAdapter.TvScrollCallback, LoadImageListener,
        TvDataAdapter.ItemEventListener {
    private static final String TAG = "ProgramContent";

    /**
     * In onScrollCollect, the first visible position and the item count are -1 when the visible
     * window is unchanged since the last report.
     */
    public interface ProgramContentListener {
        public void onItemViewClick(Video program, int position);
        public void onRecommendViewClick(Video program, int position);
        public void onScrollCollect(int firstCompletePosition, int firstVisiblePosition, int itemCount);
        public void onLoadMore(int startIndex);
    }
    
    private ProgramContentListener listener;
    
    private TVRecyclerView recyclerView;
    private ReplaceProgramAdapter adapter;
    private Context context;
    private LoadStrategyManager scrollController;
    
    /**
     * The window last sent to onScrollCollect. The starting value of -1 makes the first scroll
     * report full values.
     */
    private int lastFirstPosition = -1;
    private int lastVisibleCount = -1;
    
    private int firstVisiblePosition = -1;
    private int lastVisiblePosition = -1;
    private int visibleCount = -1;
    private int firstCompletePosition = -1;
    private ImageLoadManager imageLoader;
    private List<Video> programs = new ArrayList<>();
    
    public ProgramContentController(Context context, TVRecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;

        int spanCount = 15;
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        layoutManager.setItemPrefetchEnabled(false);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        
        // The load strategy type comes from the index that PreLoadController holds.
        int selectedIndex = PreLoadController.getInstance().getSelectedIndex();
        if(scrollController == null){
            scrollController = new LoadStrategyManager();
        }
        scrollController.setStrategyType(selectedIndex);
        // The strategy manager calls back onLoadImagePause and onLoadImageResume on this
        // controller.
        scrollController.setListener(this);
        
        
        if(imageLoader == null) {
            imageLoader = new ImageLoadManager(new GlideImageLoader(context, 1));
        }
        adapter = new ReplaceProgramAdapter(context, layoutManager, programs, imageLoader);
        // The adapter reports scroll state to onScroll, and item clicks and focus to onItemClick
        // and onItemFocus.
        adapter.setScrollCallback(this);
        adapter.setItemEventListener(this);
        
        recyclerView.setNumColumns(5);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(adapter.createScrollListener(10));
        recyclerView.setLayoutManager(layoutManager);
        
        // No extra view cache is kept. The pool keeps at most 10 holders of view type 0.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);// holder缓存池
    }
    
    public void setScrollPosition(int position){
        // Hands the position to the load strategy as the start of a scroll.
        scrollController.dispatchScrollStart(position);
    }



    public void release() {
        // The listener is cleared first, so later callbacks reach no one. The reset positions make
        // the next scroll report a full window.
        listener = null;
        resetPositions();
        if(imageLoader!=null){
            imageLoader.clearDiskCache();
        }
    }

    public int getProgramCount() {
        return adapter.getItemCount();
    }
    
    public int getFirstVisiblePosition() {
        return recyclerView.getFirstVisiblePosition();
    }
    
    public int getLastVisiblePosition() {
        return recyclerView.getLastVisiblePosition();

    }

    public void pauseImageLoading() {
        if (imageLoader==null) {
            return;
        }
        imageLoader.onLowMemory();
    }


    public void resetPositions() {
        // Both set to -1 so the next onScroll sees a change and reports the full window.
        lastFirstPosition = -1;
        lastVisibleCount = -1;
    }

    public void cancelImageLoads() {
        if (imageLoader!=null) {
            // Only clears the image loader's disk cache.
            imageLoader.clearDiskCache();
        }
    }



    public void setImageLoadPosition(int position) {
        if (imageLoader==null) {
            return;
        }
        imageLoader.onTrimMemory(position);
    }


    public List<Video> getProgramRange(int start, int end) {
        return adapter.getItems(start, end);
    }


    public void setPrograms(List<Video> programList) {
        // The list is placed before the current items through prependItems.
        adapter.prependItems(programList);
    }




    public void clearPrograms() {
        recyclerView.resetData();
        adapter.clearItems();
    }


    public void appendPrograms(ItemList<Video> programs) {
        if (adapter.items == null) {
            adapter.items = new ArrayList<>();
        }

        // Appends to the adapter's list, creating one if needed, then refreshes the whole data
        // set.
        adapter.items.addAll(programs);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the adapter's items directly.
        Video video = (Video) adapter.getItems().get(position);
        if (video == null ||
                listener == null) {
            return;
        }
        // 类型1为推荐位
        if (adapter.getItemViewType(position) == 1) {
            listener.onRecommendViewClick(video, position);
        } else {
            listener.onItemViewClick(video, position);
        }
    }

    @Override
    public void onItemFocus(View view, int position) {
        // Focus on any of the last 19 items requests more. With 100 items, positions 81 to 99 call
        // onLoadMore(100), once per focus event.
        if (position > getProgramCount() - 20 && listener != null) {
            listener.onLoadMore(getProgramCount());
        }
    }

    @Override
    public void onLoadImagePause() {
        if (imageLoader != null) {
            // Disabled while the load strategy pauses loading during a scroll.
            imageLoader.setEnabled(false);
        }
    }

    @Override
    public void onLoadImageResume() {
        if (imageLoader != null) {
            imageLoader.setEnabled(true);
        }

        // After re-enabling, reloads the image of each attached ProgramItemView.
        if (recyclerView != null) {
            int count = recyclerView.getChildCount();
            for (int i = 0; i < count; i ++) {
                if (recyclerView.getChildAt(i) instanceof ProgramItemView) {
                    ProgramItemView itemView = (ProgramItemView) recyclerView.getChildAt(i);
                    if (itemView != null) {
                        itemView.loadImage();
                    }
                }
            }
        }
    }
    
    @Override
    public void onScroll(RecyclerView recyclerView, int newState) {
        // newState 0 is RecyclerView's idle state. With 100 items, stopping with the last visible
        // position at 79 or more calls onLoadMore(100).
        if (newState == 0 && getLastVisiblePosition() >= getProgramCount() - 21 && listener != null) {
            // 滚动到底部则加载更多
            listener.onLoadMore(getProgramCount());
        }
        // The strategy is told every scroll state change.
        scrollController.dispatchScrollEnd(newState);
        firstVisiblePosition = getFirstVisiblePosition();
        lastVisiblePosition = getLastVisiblePosition();

        firstCompletePosition = this.recyclerView.getFirstCompletePosition();
        
        // Inclusive count: first 10 and last 24 give 15 visible items.
        visibleCount = lastVisiblePosition - firstVisiblePosition + 1;

        // A full window is reported only when the first position or the count changed. Otherwise
        // only firstCompletePosition is sent, with -1 for the rest.
        if (lastFirstPosition != firstVisiblePosition || lastVisibleCount != visibleCount) {
            lastFirstPosition = firstVisiblePosition;
            lastVisibleCount = visibleCount;
            LogUtil.t(TAG, "send pre collectPVEvent for scroll:" + firstVisiblePosition + "," + lastVisiblePosition + "," + visibleCount);
            
            if (listener != null) {
                listener.onScrollCollect(firstCompletePosition, firstVisiblePosition, visibleCount);
            }
        } else {
            if(listener !=null){
                listener.onScrollCollect(firstCompletePosition, -1, -1);
            }
        }
       
    }

    public void setListener(ProgramContentListener listener) {
        this.listener = listener;
    }
}
